// Stand-in for the Mobile Ads SDK, which no registry serves here: no ad ever loads.
package com.google.android.gms.ads;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
