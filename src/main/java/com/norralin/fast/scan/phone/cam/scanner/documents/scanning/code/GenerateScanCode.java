/*
 * Shows a menu screen with a scan choice and a generate choice, and it also shows a native ad to
 * users who have not purchased. onCreate inflates the layout, sets up the toolbar, starts the ad
 * load when AppPrefs reports no purchase, reads the "isForBarCode" extra and attaches the click
 * listeners. The scan choice opens CameraScanner in its non-result mode. The generate choice opens
 * the barcode generator or the QR category list, depending on barCodeMode. The loaded ad is kept
 * in nativeAd and destroyed when it is replaced or when the activity is destroyed.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode.GenerateBarCodeActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.QRCategoriesActivity;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

public class GenerateScanCode extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the "isForBarCode" extra, this value only decides which generator screen the
     * ll_generate choice opens.
     */
    public boolean barCodeMode = false;
    /**
     * Holds the ad currently shown; it is null until the first ad loads and stays null for
     * purchasers, since no load is started for them.
     */
    public UnifiedNativeAd nativeAd = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // D√©clare le contenu avant la mise en page
        setContentView(R.layout.activity_generate_scan_code);
        setupToolbar();
        // A purchase skips the whole load, so ad_container keeps whatever visibility the layout
        // gives it.
        if (!AppPrefs.getInstance().isPurchased()) {
            loadNativeAd();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            barCodeMode = extras.getBoolean("isForBarCode", false);
        }
        setClickListeners();
    }

    public final void setClickListeners() {
        findViewById(R.id.ll_scan).setOnClickListener(this);
        findViewById(R.id.ll_generate).setOnClickListener(this);
    }

    public final void loadNativeAd() {
        // Declared final so that the listeners below can capture it; they fill this container on
        // success and hide it on failure.
        final FrameLayout adContainer = findViewById(R.id.ad_container);

        AdLoader.Builder builder = new AdLoader.Builder(GenerateScanCode.this, getString(R.string.generate_scan_native_ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous ad gets destroy() before the reference is overwritten, the same step
                // onDestroy takes, so only the newest ad is held.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                View adLayout = getLayoutInflater()
                        .inflate(R.layout.native_ad_full_screen, null);
                AdUtils.populateAdViewWhite(nativeAd, adLayout.findViewById(R.id.ad_view));
                adContainer.removeAllViews();
                adContainer.addView(adLayout);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Hiding the container on failure leaves no empty ad space on the screen.
                adContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        AdLoader adLoader = builder.build();

        // These are extras for the MoPub mediation adapter, and they set its privacy icon size to
        // 15.
        Bundle extras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(15)
                .build();

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(MoPubAdapter.class, extras)
                .build();

        // The load runs asynchronously, and its outcome arrives only through the two listeners set
        // above.
        adLoader.loadAd(request);
    }

    public final void setupToolbar() {
        // Any exception is swallowed here, so if the toolbar view is missing the screen still
        // opens, only without the back arrow.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Clicks on ids other than these two are ignored. An exception from startActivity is
            // swallowed, so a failed launch leaves the user on this screen.
            switch (v.getId()) {
                case R.id.ll_scan:
                    // With isForResult set to false, CameraScanner opens ResultBarcodeActivity
                    // itself, because this screen starts it with startActivity and expects no
                    // result.
                    startActivity(new Intent(GenerateScanCode.this, CameraScanner.class)
                            .putExtra("isForResult", false));
                    break;
                case R.id.ll_generate:
                    if (barCodeMode) {
                        startActivity(new Intent(GenerateScanCode.this, GenerateBarCodeActivity.class));
                    } else {
                        startActivity(new Intent(GenerateScanCode.this, QRCategoriesActivity.class));

                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // The ad held last is destroyed before the activity goes away, which matches the release
        // step done when a new ad replaces an old one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
