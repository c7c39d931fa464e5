/*
 * Continuation that AdManager.showAd runs once the ad step is over.
 */
package app.scanner.feature.ads;

public interface AdCallback {
    void onAdClosed();
}
