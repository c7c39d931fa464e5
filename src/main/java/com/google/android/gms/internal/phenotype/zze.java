/*
 * Connects to the phenotype service in Google Play services on top of GmsClient.
 * getStartServiceAction and getServiceDescriptor name the service to bind, and
 * createServiceInterface turns the binder that arrives into the IInterface the base class keeps.
 * The constructor hands its context, looper, settings and callbacks straight to GmsClient.
 */
package com.google.android.gms.internal.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Client for the phenotype service; the binder descriptor string is repeated in getServiceDescriptor() and createServiceInterface() and
 * the two must stay identical.
 */
public final class zze extends GmsClient {
    @Override
    public final int getMinApkVersion() {
        return 11925000;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives a null interface rather than a wrapper.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        // When the binder resolves locally to a zzb instance, that object is used as is; anything
        // else, including a null result from queryLocalInterface, falls through to a new zzc
        // around the raw binder.
        if (queryLocalInterface instanceof zzb) {
            return queryLocalInterface;
        }
        return new com.google.android.gms.internal.phenotype.zzc(iBinder);
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.phenotype.service.START";
    }

    public zze(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 51, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
