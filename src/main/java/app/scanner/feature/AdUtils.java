/*
 * Stateless static helpers that the screens call directly, plus two shared statics. Other screens
 * read currentIndex to choose their layouts and flow, and the order of drawableIds must track the
 * filter order. Banner sizing converts pixel widths to dp. Native ad binding registers and fills
 * the headline before it attaches the ad.
 */
package app.scanner.feature;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers shared by the screens: toasts, the keyboard, banner sizes, native ad binding and the
 * filter thumbnails.
 */
public class AdUtils {

    /**
     * Picks the screens' layout set. 0 is the plain layouts; 1 the "_new" ones.
     */
    public static int currentIndex = 0;

    /**
     * One thumbnail per PhotoProcessing filter, in filter order.
     */
    public static final List<Integer> drawableIds = Arrays.asList(R.drawable.filter_original,
            R.drawable.filter_grayscale, R.drawable.filter_sepia, R.drawable.filter_black_white,
            R.drawable.filter_invert);

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity, View view) {
        // The system service can be null, so the keyboard is hidden only when the service is
        // there; the view's window token selects the window whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A banner as wide as the container, or as the screen before the container is laid out.
     */
    public static AdSize createAdSize(Activity activity, FrameLayout container) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels = container.getWidth();
        // Before layout getWidth() is 0, so the screen width stands in. Example: 1080 px at
        // density 2.75 gives (int) 392.7 = 392 dp wide, 50 dp high.
        if (widthPixels == 0f) {
            widthPixels = outMetrics.widthPixels;
        }
        return new AdSize((int) (widthPixels / outMetrics.density), 50);
    }

    public static void tintDrawableWhite(Context context, Drawable drawable) {
        drawable.setTint(ContextCompat.getColor(context, R.color.white));
    }

    public static void tintDrawableMiddle(Context context, Drawable drawable) {
        drawable.setTint(ContextCompat.getColor(context, R.color.middle));
    }

    public static void populateAdViewWhite(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The layout must hold a TextView with id ad_headline; setNativeAd runs last, after the
        // headline view is registered and filled.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.setNativeAd(nativeAd);
    }
}
