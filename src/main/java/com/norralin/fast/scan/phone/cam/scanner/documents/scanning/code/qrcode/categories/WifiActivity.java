/*
 * Collects a network name, a security type and a password, builds a WIFI: string from them and
 * opens ResultsQRCode with it as the "code" extra and "Wifi" as "ActivityName". onCreate picks one
 * of two layouts from AdUtils.currentIndex, sets up the toolbar and, unless AppPrefs reports a
 * purchase, loads a banner into adContainer or hides the container when loading fails. It then
 * styles and fills the security spinner and wires the generate button, which checks the fields and
 * passes name and password through escape. The lifecycle methods pass pause, resume and destroy on
 * to the AdView, which stays null on the purchased path.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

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

public class WifiActivity extends AppCompatActivity {

    /**
     * Receives the AdView only after it loads; it is hidden when the ad is bought out or the load
     * fails.
     */
    public FrameLayout adContainer;
    /**
     * Null when the app is purchased or creation threw, which is why every lifecycle method checks
     * it for null.
     */
    public AdView adView;
    public EditText passwordInput;
    /**
     * Its selected item is inserted into the T: field exactly as displayed, without escaping.
     */
    public Spinner securitySpinner;
    public EditText ssidInput;

    /**
     * Swallows any exception, so a missing toolbar leaves the screen usable but without a back
     * arrow.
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
                public void onClick(View v) {
                    WifiActivity.this.finish();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 1 picks the _new layout; the spinner tint and item layout below follow the
        // same test, so they stay matched.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_wifi_new);
        } else {
            setContentView(R.layout.activity_wifi);
        }
        setupToolbar();
        this.adContainer = findViewById(R.id.adaptive_banner);
        // Purchased users get no AdView at all; the container is simply hidden.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                this.adView = new AdView(this);
                this.adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                this.adView.setAdSize(AdUtils.createAdSize(this, this.adContainer));
                // The listener either inserts the loaded AdView into a cleared container or clears
                // and hides the container on failure.
                this.adView.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        WifiActivity.this.adContainer.removeAllViews();
                        WifiActivity.this.adContainer.setVisibility(View.GONE);
                    }

                    public void onAdLoaded() {
                        super.onAdLoaded();
                        WifiActivity.this.adContainer.removeAllViews();
                        WifiActivity.this.adContainer.addView(WifiActivity.this.adView);
                    }
                });
                // Exceptions while building or loading the ad are ignored, so the form still works
                // without a banner.
                this.adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception ignored) {
            }
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
        // These lookups must come after setContentView, since both layout variants are expected to
        // supply the same ids.
        this.passwordInput = findViewById(R.id.etPassword);
        this.securitySpinner = findViewById(R.id.spSecurity);
        this.ssidInput = findViewById(R.id.etSSID);
        // The spinner background is tinted to suit the chosen layout variant.
        if (AdUtils.currentIndex == 1) {
            AdUtils.tintDrawableMiddle(this, this.securitySpinner.getBackground());
        } else {
            AdUtils.tintDrawableWhite(this, this.securitySpinner.getBackground());
        }
        ArrayAdapter<String> adapter;
        if (AdUtils.currentIndex == 1) {
            adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_new, getResources().getStringArray(R.array.security_types));
        } else {
            adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, getResources().getStringArray(R.array.security_types));
        }
        // Only the closed item layout changes with the variant; the drop-down list always uses the
        // platform layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.securitySpinner.setAdapter(adapter);
        findViewById(R.id.btnGenerate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Both fields' keyboards are closed before validation, so this happens even
                    // when the input is rejected; failures are only logged.
                    InputMethodManager imm = (InputMethodManager) WifiActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(WifiActivity.this.ssidInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(WifiActivity.this.passwordInput.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fields are checked in order, name first, and only the first blank one gets a
                // toast and the focus.
                if (WifiActivity.this.ssidInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(WifiActivity.this, "Enter ssid here");
                    WifiActivity.this.ssidInput.requestFocus();
                } else if (WifiActivity.this.passwordInput.getText().toString().trim().length() == 0) {
                    AdUtils.showToast(WifiActivity.this, "Enter password here");
                    WifiActivity.this.passwordInput.requestFocus();
                } else {
                    try {
                        // SSID and password are trimmed, and their special characters are escaped
                        // with a backslash. Example: security item "WPA", SSID " Home;1 ", password
                        // "a b" gives "WIFI:T:WPA;S:Home\;1;P:a b;;". Failures are only logged.
                        WifiActivity.this.startActivity(new Intent(WifiActivity.this, ResultsQRCode.class).putExtra("code", "WIFI:T:" + WifiActivity.this.securitySpinner.getSelectedItem().toString() + ";S:" + escape(WifiActivity.this.ssidInput.getText().toString().trim()) + ";P:" + escape(WifiActivity.this.passwordInput.getText().toString().trim()) + ";;").putExtra("ActivityName", "Wifi"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    /** Escapes the characters that a Wi-Fi code gives a meaning: \ ; , : and ". */
    public static String escape(String value) {
        // The pattern matches any one of the five characters, and the replacement puts a literal
        // backslash before it. For example, a:b"c becomes a\:b\"c. Text with none of these
        // characters comes back unchanged.
        return value.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    /**
     * The ad is paused before the superclass call and resumed after it in onResume.
     */
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Releases the AdView before the activity finishes its own teardown.
     */
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }
}
