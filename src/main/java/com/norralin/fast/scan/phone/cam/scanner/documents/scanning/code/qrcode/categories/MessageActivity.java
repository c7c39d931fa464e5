/*
 * Turns a phone number and a message typed by the user into an SMSTO payload and opens
 * ResultsQRCode with it. onCreate sets things up in a fixed order. It picks a layout by
 * AdUtils.currentIndex, sets up the toolbar and finds the banner container, then loads a banner ad
 * unless AppPrefs reports a purchase, in which case the container is hidden. The Generate handler
 * hides the keyboard for both fields and requires each to be non-blank after trimming. It then
 * starts ResultsQRCode with "Message" as the label, and banner lifecycle calls happen only when an
 * AdView exists.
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

public class MessageActivity extends AppCompatActivity {
    public EditText phoneInput;
    public EditText textInput;
    /**
     * Null when a purchase is recorded or the AdView could not be made; the lifecycle overrides
     * check for this.
     */
    public AdView adView;
    public FrameLayout bannerContainer;
    /**
     * Sets the toolbar as the action bar, picks the back icon by the same currentIndex test as the
     * layout, and finishes on navigation click; any exception is swallowed.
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
        // The layout has to be set before setupToolbar and the lookups below; both variants must
        // define toolbar, adaptive_banner, etPhoneNo, etText and btnGenerate.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_message_new);
        } else {
            setContentView(R.layout.activity_message);
        }
        setupToolbar();

        bannerContainer = findViewById(R.id.adaptive_banner);

        if (!AppPrefs.getInstance().isPurchased()) {
            try {

                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                // The ad size is derived from bannerContainer, which is why the container is
                // looked up first.
                adView.setAdSize(AdUtils.createAdSize(this, bannerContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load leaves no empty banner space: the container is cleared and
                        // set to GONE.
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Removing children first keeps a second load callback from adding adView
                        // to a parent it already belongs to.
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
        textInput = findViewById(R.id.etText);

        findViewById(R.id.btnGenerate).setOnClickListener(v -> {
            try {
                // Errors from dismissing the keyboard are logged and do not block the checks
                // below.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The phone number is checked before the message. With both blank, only "Enter phone
            // no first" shows and the phone field gets focus.
            if (phoneInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(MessageActivity.this,"Enter phone no first");
                phoneInput.requestFocus();
            } else if (textInput.getText().toString().trim().length() == 0) {
                AdUtils.showToast(MessageActivity.this,"Enter message first");
                textInput.requestFocus();
            } else {
                try {
                    String phone = phoneInput.getText().toString().trim();
                    String message = textInput.getText().toString().trim();
                    // The message follows the first ":" after the number as typed, so a ":" in it
                    // stays part of it; "555" and "hi there" give "SMSTO:555:hi there".
                    String s = "SMSTO:" + phone + ":" + message;
                    // The payload goes under "code" and the label under "ActivityName"; if
                    // starting the activity fails, it is only logged.
                    startActivity(new Intent(MessageActivity.this, ResultsQRCode.class).putExtra("code", s).putExtra("ActivityName", "Message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onDestroy() {
        // The null check covers screens opened after a purchase, where no AdView was made.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume runs first, then the banner resumes; onPause does the opposite order.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
