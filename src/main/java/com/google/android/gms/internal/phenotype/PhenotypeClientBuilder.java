/*
 * The API framework calls buildClient when a GoogleApiClient using this API is set up. It hands
 * the context, looper, client settings and both connection listeners unchanged to a new zze. The
 * API takes NoOptions, so the options argument is ignored.
 */
package com.google.android.gms.internal.phenotype;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Builds the phenotype service client for Phenotype's API.
 */
public final class PhenotypeClientBuilder extends Api.AbstractClientBuilder<zze, Api.ApiOptions.NoOptions> {

    @Override
    public final zze buildClient(Context context, Looper looper, ClientSettings clientSettings, Api.ApiOptions.NoOptions noOptions,
                                 GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new zze(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
