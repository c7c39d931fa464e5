/*
 * Takes free text typed by the user and opens ResultsQRCode with that text as the payload,
 * labelled "Text". onCreate picks a layout by AdUtils.currentIndex, sets up the toolbar, and
 * either loads a banner ad into the banner container or hides it when AppPrefs reports a purchase.
 * The Generate button hides the keyboard, then rejects blank or whitespace-only text with a toast
 * and focus. The lifecycle overrides pause, resume and destroy the banner only when one was
 * created.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.app.Activity;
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

public class TextActivity extends AppCompatActivity {
    public EditText textInput;
    /**
     * Left null on the purchased path; the lifecycle overrides rely on that check.
     */
    public AdView adView;
    public FrameLayout bannerContainer;
    /**
     * Uses the same currentIndex test as the layout to pick the back icon; a navigation click
     * finishes the activity and any exception is dropped.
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
            toolbar.setNavigationOnClickListener(v -> finish());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupToolbar and the lookups below, and both variants
        // need matching ids.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_text_new);
        } else {
            setContentView(R.layout.activity_text);
        }
        setupToolbar();

        bannerContainer = findViewById(R.id.adaptive_banner);

        if (!AppPrefs.getInstance().isPurchased()) {
            try {

                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                // Depends on bannerContainer, so that lookup has to come first.
                adView.setAdSize(AdUtils.createAdSize(this, bannerContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load empties and hides the container so no blank area remains.
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Emptying first stops a repeated callback from adding adView to a
                        // container it is already in.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(adView);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {

            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        textInput = findViewById(R.id.etText);
        findViewById(R.id.btnGenerate).setOnClickListener(v -> {
            try {
                // A failure in hiding the keyboard is logged only, and the check below still runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // trim makes text of only spaces count as empty, so "   " shows the toast and keeps
            // focus on the field.
            if (textInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(TextActivity.this,"Enter text first");
                textInput.requestFocus();
            } else {
                try {
                    // The trimmed text is sent as it is, with no scheme prefix, so "  hello "
                    // becomes "hello".
                    startActivity(new Intent(TextActivity.this, ResultsQRCode.class).putExtra("code", textInput.getText().toString().trim()).putExtra("ActivityName", "Text"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onDestroy() {
        if (adView != null) {
            // destroy runs before super.onDestroy, and only if an AdView was created.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner pauses ahead of the activity and, in onResume, restarts after
            // super.onResume.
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
}
