/*
 * Shows a menu of nine QR content types and opens the matching entry screen for the row the user
 * taps. For users who have not purchased, it also shows an adaptive banner ad. onCreate picks one
 * of two layouts from AdUtils.currentIndex, sets up the toolbar, and registers the activity itself
 * as the click listener for every row; onClick then switches on the view id to choose the target
 * screen. The AdView built in onCreate is shared with the lifecycle callbacks, which pause, resume
 * and destroy it. It stays null when the purchase flag is set or when building it throws, so those
 * callbacks check for null first.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.ContactActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.EmailActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.EventActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.LocationActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.MessageActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.TelephoneActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.TextActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.UrlActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.WifiActivity;

public class QRCategoriesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container for the banner. It is hidden when the user has purchased or when the ad fails to
     * load.
     */
    public FrameLayout adContainer;
    /**
     * Stays null unless onCreate builds it, which is why every lifecycle callback checks it before
     * use.
     */
    public AdView adView;


    /**
     * Makes the layout's toolbar the action bar, picks the back arrow that matches the layout
     * variant chosen by currentIndex, and closes the screen on navigation. Any exception, such as
     * a layout without a toolbar, is swallowed so the screen still opens.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (AdUtils.currentIndex == 1) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Each case starts the chosen screen with no extras and leaves this one on the back stack.
        // An id not listed here does nothing, so a new row needs both a case here and a listener
        // registration in onCreate.
        switch (v.getId()) {
            case R.id.ll_url:
                startActivity(new Intent(this, UrlActivity.class));
                break;
            case R.id.ll_text:
                startActivity(new Intent(this, TextActivity.class));
                break;
            case R.id.ll_wifi:
                startActivity(new Intent(this, WifiActivity.class));
                break;
            case R.id.ll_contact:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.ll_event:
                startActivity(new Intent(this, EventActivity.class));
                break;
            case R.id.ll_message:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.ll_telephone:
                startActivity(new Intent(this, TelephoneActivity.class));
                break;
            case R.id.ll_location:
                startActivity(new Intent(this, LocationActivity.class));
                break;
            case R.id.ll_email:
                startActivity(new Intent(this, EmailActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentIndex 1 selects the "_new" layout and any other value selects the plain one. Both
        // layouts must hold every row id, because the findViewById results below are used without
        // null checks.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_qr_categories_new);
        } else {
            setContentView(R.layout.activity_qr_categories);
        }
        // Called after setContentView, because it looks up the toolbar in the layout that was just
        // loaded.
        setupToolbar();
        findViewById(R.id.ll_message).setOnClickListener(this);
        findViewById(R.id.ll_contact).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);
        findViewById(R.id.ll_event).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        findViewById(R.id.ll_telephone).setOnClickListener(this);
        findViewById(R.id.ll_text).setOnClickListener(this);
        findViewById(R.id.ll_url).setOnClickListener(this);
        findViewById(R.id.ll_wifi).setOnClickListener(this);
        adContainer = findViewById(R.id.adaptive_banner);
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                // Create a new ad view.
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                // The ad size is computed from the container, so the container has to be found
                // before this line.
                adView.setAdSize(AdUtils.createAdSize(this, adContainer));

                // Replace ad container with new ad view.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On failure the container is emptied and hidden, so no blank strip is
                        // left where the banner would be.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The ad view joins the container only once an ad has arrived, so nothing
                        // shows while it loads.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });

                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ignored) {
            }
        } else {
            // Purchased users never get an AdView, so adView stays null for the rest of the
            // lifecycle.
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity's own pause runs, and resumed only after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the ad's resources before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }
}
