package com.google.android.gms.internal.phenotype;

/**
 * The Phenotype API's client implementation; Phenotype creates one when it is loaded.
 */
public class zzd {
}
