/*
 * Exposes a client key and builder pair for the phenotype API, plus a helper that builds content
 * URIs under the phenotype provider authority.
 */
package com.google.android.gms.phenotype;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.phenotype.PhenotypeClientBuilder;
import com.google.android.gms.internal.phenotype.zzd;
import com.google.android.gms.internal.phenotype.zze;

@KeepForSdk
public final class Phenotype {
    public static final Api.ClientKey<zze> CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<zze, Api.ApiOptions.NoOptions> CLIENT_BUILDER;

    @KeepForSdk
    public static Uri getContentProviderUri(String name) {
        // The name is URI-encoded and appended to the provider root, so "a b" becomes the path
        // segment a%20b; an empty name leaves the bare root with its trailing slash.
        String encodedName = String.valueOf(Uri.encode(name));
        return Uri.parse(encodedName.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(encodedName) : "content://com.google.android.gms.phenotype/");
    }

    static {
        // CLIENT_BUILDER is assigned before the Api is built because the Api constructor receives
        // it.
        CLIENT_BUILDER = new PhenotypeClientBuilder();
        new Api<>("Phenotype.API", CLIENT_BUILDER, CLIENT_KEY);
        new zzd();
    }
}
