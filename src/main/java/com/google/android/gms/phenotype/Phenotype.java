package com.google.android.gms.phenotype;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.phenotype.zzd;
import com.google.android.gms.internal.phenotype.zze;

import d.f.b.c.j.a;

@KeepForSdk
public final class Phenotype {
    public static final Api.ClientKey<zze> a = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<zze, Api.ApiOptions.NoOptions> b;

    @KeepForSdk
    public static Uri a(String str) {
        // Uri.encode escapes the name, slashes included, so it always lands as one path segment.
        String valueOf = String.valueOf(Uri.encode(str));
        // An empty name gives the bare authority URI, still ending in a slash.
        return Uri.parse(valueOf.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(valueOf) : new String("content://com.google.android.gms.phenotype/"));
    }

    static {
        a phenotypeClientBuilder = new a();
        b = phenotypeClientBuilder;
        new Api<>("Phenotype.API", phenotypeClientBuilder, a);
        new zzd();
    }
}
