// Stand-in for the MoPub mediation adapter of the Mobile Ads SDK, which no registry serves here:
// it only builds the extras bundle that the ad requests carry.
package com.mopub.mobileads.dfp.adapters;

import android.os.Bundle;

public class MoPubAdapter {
    public static class BundleBuilder {
        public int privacyIconSize;

        public BundleBuilder setPrivacyIconSize(int privacyIconSize) {
            this.privacyIconSize = privacyIconSize;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putInt("privacy_icon_size_dp", privacyIconSize);
            return bundle;
        }
    }
}
