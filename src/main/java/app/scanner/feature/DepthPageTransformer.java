/*
 * ViewPager2 calls transformPage for each visible page with its offset from the current one: -1 is
 * a full page to the left, 1 a full page to the right.
 */
package app.scanner.feature;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The page leaving to the left slides as usual; the page behind it fades and shrinks in depth
 * while the next one comes over it.
 */
public class DepthPageTransformer implements ViewPager2.PageTransformer {
    public static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            // Pages are reused, so this branch resets every property the right-hand branch may
            // have changed.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setTranslationZ(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            // Counter the pager's own scroll so the page stays in place behind the next one.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationZ(-1f);
            // Example: at position 0.5 alpha is 0.5 and scale is 0.75 + 0.25 × 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0f);
        }
    }
}
