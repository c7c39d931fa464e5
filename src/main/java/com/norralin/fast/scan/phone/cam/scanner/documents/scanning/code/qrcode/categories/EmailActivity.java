/*
 * Collects a recipient, subject and body, checks that each is non-blank, and turns them into a
 * mailto: URI that is handed to ResultsQRCode as the QR payload. onCreate selects one of two
 * layouts by AdUtils.currentIndex, wires the toolbar, and shows a banner ad unless the user has
 * purchased. It then binds the three inputs and the generate button. The adView created there is
 * shared with onPause, onResume and onDestroy, which skip it when it is null.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.ResultsQRCode;

public class EmailActivity extends AppCompatActivity {
    /**
     * Null when ads are skipped for a purchase, so the lifecycle methods guard every use.
     */
    public AdView adView;
    public EditText bodyInput;
    public EditText subjectInput;
    public EditText toInput;
    public FrameLayout adContainer;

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
                    EmailActivity.this.finish();
                }
            });
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each layout variant must contain every id this class looks up, or the later findViewById
        // results are null.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_email_new);
        } else {
            setContentView(R.layout.activity_email);
        }
        setupToolbar();
        this.adContainer = findViewById(R.id.adaptive_banner);
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                this.adView = new AdView(this);
                this.adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                this.adView.setAdSize(AdUtils.createAdSize(this, this.adContainer));
                // On a failed load the container is emptied and set to GONE so it takes no space.
                // On success any old child is cleared before the adView is attached.
                this.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        EmailActivity.this.adContainer.removeAllViews();
                        EmailActivity.this.adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        EmailActivity.this.adContainer.removeAllViews();
                        EmailActivity.this.adContainer.addView(EmailActivity.this.adView);
                    }
                });
                this.adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception unused) {
            }
        } else {
            // Purchasers get no AdView, only a collapsed container.
            this.adContainer.setVisibility(View.GONE);
        }
        this.toInput = findViewById(R.id.etTO);
        this.subjectInput = findViewById(R.id.etSubject);
        this.bodyInput = findViewById(R.id.etText);
        findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure to hide the keyboard is only logged and does not block validation.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) EmailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(EmailActivity.this.toInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EmailActivity.this.subjectInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(EmailActivity.this.bodyInput.getWindowToken(), 0);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The checks run recipient, then subject, then body, and only the first blank
                // field gets a toast and focus. A whitespace-only entry trims to length 0 and
                // counts as blank.
                if (EmailActivity.this.toInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EmailActivity.this, "Enter email first");
                    EmailActivity.this.toInput.requestFocus();
                } else if (EmailActivity.this.subjectInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EmailActivity.this, "Enter subject first");
                    EmailActivity.this.subjectInput.requestFocus();
                } else if (EmailActivity.this.bodyInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(EmailActivity.this, "Enter body text first");
                    EmailActivity.this.bodyInput.requestFocus();
                } else {
                    try {
                        String str = "mailto:" + EmailActivity.this.toInput.getText().toString().trim() + "?subject=" + Uri.encode(EmailActivity.this.subjectInput.getText().toString().trim()) + "&body=" + Uri.encode(EmailActivity.this.bodyInput.getText().toString().trim());
                        // "ActivityName" labels the payload as Email for ResultsQRCode. Any
                        // exception while starting it is logged and the form stays open.
                        EmailActivity.this.startActivity(new Intent(EmailActivity.this, ResultsQRCode.class).putExtra("code", str).putExtra("ActivityName", "Email"));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Tearing down the ad before super.onDestroy releases it while the activity is still
        // intact.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
