/*
 * Called by FeaturePagerAdapter when a page's open button is tapped; carries no page index.
 */
package app.scanner.feature;

public interface OnFeatureClickListener {
    void onFeatureClick();
}
