/*
 * Turns a latitude, longitude and search query typed by the user into a geo payload and opens
 * ResultsQRCode with it. onCreate picks one of two layouts by AdUtils.currentIndex, sets up the
 * toolbar, then either loads a banner ad into the banner container or hides the container when
 * AppPrefs reports a purchase. The Generate button hides the keyboard and checks the three fields
 * in order, stopping at the first blank one. Only when all three are filled does it start
 * ResultsQRCode. The lifecycle overrides pass pause, resume and destroy to the banner only when
 * one was created.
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

public class LocationActivity extends AppCompatActivity {
    public EditText latitudeInput;
    public EditText longitudeInput;
    public EditText queryInput;
    /**
     * Assigned only on the unpurchased path, so it stays null after a purchase; every lifecycle
     * override checks for that.
     */
    public AdView adView;
    public FrameLayout bannerContainer;
    /**
     * Makes the layout's toolbar the action bar and picks the back icon with the same currentIndex
     * test used for the layout. A navigation click closes the screen. Any exception here is
     * swallowed, so onCreate carries on.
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
        // setContentView has to run before setupToolbar and every findViewById below, since they
        // look up views in this layout; both variants need the same view ids.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_location_new);
        } else {
            setContentView(R.layout.activity_location);
        }
        setupToolbar();
        bannerContainer = findViewById(R.id.adaptive_banner);

        if (!AppPrefs.getInstance().isPurchased()) {
            try {

                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                // The size is worked out from the container, so bannerContainer must be looked up
                // before this call.
                adView.setAdSize(AdUtils.createAdSize(this, bannerContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On failure the container is emptied and collapsed, so the form takes its
                        // space.
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Emptying first means a repeated load callback re-adds adView rather than
                        // failing because adView already has this container as parent.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(adView);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {

            }
        } else {
            // With a purchase recorded, no AdView is made and the container is hidden straight
            // away.
            bannerContainer.setVisibility(View.GONE);
        }




        latitudeInput = findViewById(R.id.etLatitude);
        longitudeInput = findViewById(R.id.etLongitude);
        queryInput = findViewById(R.id.etQuery);

        findViewById(R.id.btnGenerate).setOnClickListener(v -> {
            try {
                // Hiding the keyboard has its own try, so a failure there is only logged and the
                // field checks still run.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(latitudeInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(longitudeInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Whitespace-only input counts as blank because of trim. With latitude "  " and
            // longitude "4", only the latitude toast shows and focus moves to that field.
            if (latitudeInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(LocationActivity.this,"Enter latitude first");
                latitudeInput.requestFocus();
            } else if (longitudeInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(LocationActivity.this,"Enter longitude first");
                longitudeInput.requestFocus();
            } else if (queryInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(LocationActivity.this,"Enter query first");
                queryInput.requestFocus();
            } else {
                try {
                    // Values are joined as given, e.g. "12.5", "-3" and "park" give
                    // "geo:12.5,-3?q=park".
                    String content = "geo:" + latitudeInput.getText().toString().trim() + "," + longitudeInput.getText().toString().trim() + "?q=" + queryInput.getText().toString().trim();
                    // ResultsQRCode gets the payload under "code" and the label "Location" under
                    // "ActivityName"; a failure to start it is only logged.
                    startActivity(new Intent(LocationActivity.this, ResultsQRCode.class).putExtra("code", content).putExtra("ActivityName", "Location"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy; the null check covers the purchased path.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity's own pause and, in onResume, resumed after it.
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
