/*
 * Holds the IBinder given at construction and returns that same object from asBinder, as
 * IInterface requires.
 */
package com.google.android.gms.internal.phenotype;

import android.os.IBinder;

/**
 * A remote phenotype service, reached through its binder.
 */
public class zzc implements zzb {

    private final IBinder remote;

    public zzc(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
