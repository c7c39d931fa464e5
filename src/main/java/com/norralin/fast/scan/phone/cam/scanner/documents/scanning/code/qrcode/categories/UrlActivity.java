/*
 * Lets the user type text and opens ResultsQRCode with that text as the "code" extra and "Url" as
 * "ActivityName". onCreate picks one of two layouts from AdUtils.currentIndex, sets up the
 * toolbar, and then, unless AppPrefs reports a purchase, builds a banner AdView. The banner's
 * listener puts the AdView in adContainer when it loads or hides the container when it fails. The
 * lifecycle methods pass pause, resume and destroy on to that AdView, which stays null on the
 * purchased path.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.ResultsQRCode;

public class UrlActivity extends AppCompatActivity {

    /**
     * Holds the banner only after a successful load; it is hidden when the ad is bought out or
     * fails.
     */
    public FrameLayout adContainer;
    /**
     * Null when the app is purchased or when creating the AdView throws, so each lifecycle call
     * checks it first.
     */
    public AdView adView;
    public EditText urlInput;

    /**
     * Any exception here, such as a missing toolbar view, is swallowed, so the screen still opens
     * without a working back arrow.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // A value of 1 picks the purple icon, matching the _new layout chosen in onCreate; any
            // other value picks the plain icon.
            if (AdUtils.currentIndex == 1) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UrlActivity.this.finish();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_url_new);
        } else {
            setContentView(R.layout.activity_url);
        }
        setupToolbar();
        // Must run after setContentView, because both the ad branch and the purchased branch use
        // the container.
        this.adContainer = findViewById(R.id.adaptive_banner);
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                this.adView = new AdView(this);
                this.adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                this.adView.setAdSize(AdUtils.createAdSize(this, this.adContainer));
                // The AdView is added to the container only after it loads, so no empty banner
                // space is shown before that.
                this.adView.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clears any earlier children before hiding, so a failed load leaves no
                        // stale banner behind.
                        UrlActivity.this.adContainer.removeAllViews();
                        UrlActivity.this.adContainer.setVisibility(View.GONE);
                    }

                    public void onAdLoaded() {
                        super.onAdLoaded();
                        UrlActivity.this.adContainer.removeAllViews();
                        UrlActivity.this.adContainer.addView(UrlActivity.this.adView);
                    }
                });
                // Any exception from building or loading the ad is ignored, and the screen keeps
                // working without a banner.
                this.adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception ignored) {
            }
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
        this.urlInput = findViewById(R.id.etURL);
        findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The keyboard is closed before validation, so it closes whether or not the
                    // input is accepted; failures are only logged.
                    InputMethodManager imm = (InputMethodManager) UrlActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(UrlActivity.this.urlInput.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Blank-only text such as "   " trims to length 0, so it is rejected with a toast
                // and focus goes back to the field.
                if (UrlActivity.this.urlInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(UrlActivity.this, "Enter url first");
                    UrlActivity.this.urlInput.requestFocus();
                    return;
                }
                try {
                    // The same trimmed text is sent, so " my page " arrives as "my page"; a failed
                    // launch is only logged.
                    UrlActivity.this.startActivity(new Intent(UrlActivity.this, ResultsQRCode.class).putExtra("code", UrlActivity.this.urlInput.getText().toString().trim()).putExtra("ActivityName", "Url"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Pauses the ad before the superclass call.
     */
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the ad after the superclass call, mirroring onPause.
     */
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Destroys the ad before the superclass teardown.
     */
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
}
