/*
 * Collects a first name, last name and phone number, checks that none is blank, and opens
 * ResultsQRCode with the text built from them. onCreate chooses a layout from
 * AdUtils.currentIndex, sets up the toolbar, then either starts a banner ad load or hides the ad
 * container for purchasers. Only after that does it bind the inputs and the generate button. The
 * adView field links onCreate to the lifecycle callbacks, which act on it only when it was
 * created.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.content.Context;
import android.content.Intent;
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

public class ContactActivity extends AppCompatActivity {
    /**
     * Stays null for users who have purchased, which is why each lifecycle method checks it before
     * use.
     */
    public AdView adView;
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText phoneInput;
    public FrameLayout adContainer;

    /**
     * The back icon follows the same currentIndex test as the layout choice. Any exception is
     * swallowed, so a toolbar failure leaves the screen open instead of crashing it.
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
                    ContactActivity.this.finish();
                }
            });
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A currentIndex of 1 picks the *_new layout and any other value picks the plain one. Both
        // must supply the toolbar, adaptive_banner, input and btnGenerate ids looked up below.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_contact_new);
        } else {
            setContentView(R.layout.activity_contact);
        }
        setupToolbar();
        this.adContainer = findViewById(R.id.adaptive_banner);
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                this.adView = new AdView(this);
                this.adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                this.adView.setAdSize(AdUtils.createAdSize(this, this.adContainer));
                // The ad view joins the container only after a successful load, so no blank banner
                // is shown. Calling removeAllViews before addView keeps adView the sole child and
                // avoids re-adding a view that already has a parent if the load callback fires
                // again.
                this.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ContactActivity.this.adContainer.removeAllViews();
                        ContactActivity.this.adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ContactActivity.this.adContainer.removeAllViews();
                        ContactActivity.this.adContainer.addView(ContactActivity.this.adView);
                    }
                });
                // The load is asynchronous and the listener decides what the container shows.
                // Errors while building or loading are ignored, which leaves the container as the
                // layout declares it.
                this.adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception unused) {
            }
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
        this.firstNameInput = findViewById(R.id.etFirstName);
        this.lastNameInput = findViewById(R.id.etLastName);
        this.phoneInput = findViewById(R.id.etPhone);
        findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard comes first, and a failure is only logged, so validation
                // below still runs.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) ContactActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(ContactActivity.this.firstNameInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(ContactActivity.this.lastNameInput.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(ContactActivity.this.phoneInput.getWindowToken(), 0);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The fields are checked in order and only the first blank one is reported, with
                // focus moved to it. Input is trimmed, so "   " counts as blank, while " Ann "
                // passes and is used as "Ann".
                if (ContactActivity.this.firstNameInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(ContactActivity.this, "Enter first name");
                    ContactActivity.this.firstNameInput.requestFocus();
                } else if (ContactActivity.this.lastNameInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(ContactActivity.this, "Enter last name");
                    ContactActivity.this.lastNameInput.requestFocus();
                } else if (ContactActivity.this.phoneInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(ContactActivity.this, "Enter phone no first");
                    ContactActivity.this.phoneInput.requestFocus();
                } else {
                    // The trimmed string from b() becomes the "code" extra, and "ActivityName"
                    // marks the payload as Contact for ResultsQRCode. An exception is logged and
                    // the form stays open.
                    try {
                        // Builds the contact card text that is encoded into the QR code
                        h.a.a.a.a contactCard = new h.a.a.a.a();
                        contactCard.c(ContactActivity.this.firstNameInput.getText().toString().trim());
                        contactCard.d(ContactActivity.this.lastNameInput.getText().toString().trim());
                        contactCard.a(ContactActivity.this.phoneInput.getText().toString().trim());
                        ContactActivity.this.startActivity(new Intent(ContactActivity.this, ResultsQRCode.class).putExtra("code", contactCard.b().trim()).putExtra("ActivityName", "Contact"));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
        // within the activity's resumed period.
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
