/*
 * Turns a phone number typed by the user into a tel: payload and opens ResultsQRCode with it.
 * onCreate picks a layout by AdUtils.currentIndex, sets up the toolbar, and either loads a banner
 * ad into the banner container or hides it when AppPrefs reports a purchase. The Generate button
 * calls AdUtils.hideKeyboard, rejects a blank number with a toast and focus, and otherwise starts
 * ResultsQRCode labelled "Telephone". The lifecycle overrides forward pause, resume and destroy to
 * the banner when it exists.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class TelephoneActivity extends AppCompatActivity {
    public EditText phoneInput;
    /**
     * Stays null on the purchased path, which is why every lifecycle override checks it.
     */
    public AdView adView;
    public FrameLayout bannerContainer;
    /**
     * The back icon follows the same currentIndex test as the layout, and a navigation click
     * finishes the screen; exceptions are ignored so onCreate goes on.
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
        // Both layout variants must carry the ids looked up below, since the code after this does
        // not know which one was set.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_telephone_new);
        } else {
            setContentView(R.layout.activity_telephone);
        }
        setupToolbar();

        bannerContainer = findViewById(R.id.adaptive_banner);

        if (!AppPrefs.getInstance().isPurchased()) {
            try {

                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                // The size comes from the container, so the container lookup must come first.
                adView.setAdSize(AdUtils.createAdSize(this, bannerContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On a failed load the empty container is collapsed so it takes no space.
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Clearing before adding stops a repeated load callback from adding adView
                        // a second time to the container that already holds it.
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


        phoneInput = findViewById(R.id.etPhoneNo);
        findViewById(R.id.btnGenerate).setOnClickListener(v -> {
            // Runs before validation and, unlike the other steps, is not wrapped in a try here.
            AdUtils.hideKeyboard(TelephoneActivity.this,phoneInput);

            if (phoneInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(TelephoneActivity.this,"Enter phone no first");
                phoneInput.requestFocus();
            } else {
                try {
                    // Only leading and trailing spaces are trimmed, with no other reformatting, so
                    // " 555 1234 " gives "tel:555 1234".
                    String s = "tel:" + phoneInput.getText().toString().trim();
                    startActivity(new Intent(TelephoneActivity.this, ResultsQRCode.class).putExtra("code", s).putExtra("ActivityName", "Telephone"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onDestroy() {
        // No AdView exists when a purchase was recorded, hence the null check.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, while onResume resumes it after super.onResume.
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
}
