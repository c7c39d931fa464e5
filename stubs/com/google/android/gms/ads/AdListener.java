// Stand-in for the Mobile Ads SDK, which no registry serves here: no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
