package com.google.android.gms.internal.phenotype;

import android.os.IInterface;

/**
 * The phenotype service's interface.
 */
public interface zzb extends IInterface {
}
