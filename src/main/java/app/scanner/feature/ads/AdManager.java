/*
 * getInstance lazily creates one shared instance. showAd calls onAdClosed before returning, so a
 * caller's finish() runs inside showAd itself.
 */
package app.scanner.feature.ads;

import android.app.Activity;

/**
 * Shows the interstitial ad on the way out of a screen. The app loads no interstitial, so none is
 * ever ready and the callback runs at once.
 */
public class AdManager {
    public static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void showAd(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }
}
