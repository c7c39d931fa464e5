/*
 * Shows the text recognized from the image whose Uri arrives in the "imageURI" extra, and lets the
 * user copy it, share it, or start a new scan. onCreate picks a layout by AdUtils.currentIndex,
 * sets up the toolbar, an optional banner and the buttons, shows a blocking progress dialog, then
 * starts a TextRecognitionTask whose listener closes the dialog and fills the text view. Back and
 * toolbar navigation both go through finishWithAd, which finishes only once an ad shown by
 * AdManager is closed. When currentIndex is 1 the activity hands a result back to its caller
 * instead of opening the image picker, and onDestroy detaches and cancels the running task.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.textscanner;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.SelectTakeImageActivity;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.TextRecognitionTask;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

public class ExtractTextActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field so onDestroy can detach its listener and cancel it.
     */
    public TextRecognitionTask ocrTask;
    public TextView textView;
    public ClipboardManager clipboardManager;
    public ProgressDialog progressDialog;
    public Uri imageUri;
    public FrameLayout adContainer;
    public AdView adView;


    /**
     * Finishing waits for onAdClosed, so the activity stays open while the ad is up. With
     * currentIndex 1 the caller receives RESULT_CANCELED; otherwise the activity finishes without
     * setting a result here.
     */
    public final void finishWithAd() {
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                if (AdUtils.currentIndex == 1) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    public final void setupToolbar() {
        // If any step throws, for example when the chosen layout has no toolbar view, the
        // remaining toolbar setup is skipped silently and the activity carries on.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (AdUtils.currentIndex == 1) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }

            toolbar.setNavigationOnClickListener(v -> {
                finishWithAd();
            });
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through the same ad path as the toolbar arrow rather than finishing at once.
        finishWithAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, so both layouts must
        // provide the same view ids.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_extract_text_new);
        } else {
            setContentView(R.layout.activity_extract_text);
        }
        setupToolbar();

        // Without extras imageUri stays null, and that null is what the recognition task receives.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUri = extras.getParcelable("imageURI");
        }

        adContainer = findViewById(R.id.adaptive_banner);

        // For a purchased app the container is hidden and adView stays null, which is why the
        // lifecycle methods check it before use.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(ExtractTextActivity.this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                // The banner size is derived from the container it will be placed in.
                adView.setAdSize(AdUtils.createAdSize(ExtractTextActivity.this, adContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On a failed load the container is emptied and hidden so no blank strip
                        // remains.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The banner is attached only after it has loaded, replacing anything
                        // already in the container.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ignored) {

            }
        } else {
            adContainer.setVisibility(View.GONE);
        }


        // The service can come back null, which the copy handler checks before use.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        findViewById(R.id.ll_copy).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_scan).setOnClickListener(this);

        textView = findViewById(R.id.textExtracted);
        textView.setMovementMethod(new ScrollingMovementMethod());

        // Not cancelable, so the user cannot dismiss it; it stays until the recognition listener
        // or onDestroy closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("OCR");
        progressDialog.setMessage("Extracting text, please wait");

        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }

        ocrTask = new TextRecognitionTask(ExtractTextActivity.this);
        // The listener is set before execute so no result is delivered without it.
        ocrTask.setListener(new TextRecognitionTask.OnTextRecognizedListener() {
            @Override
            public void onTextRecognized(String recognizedText) {
                try {
                    // Guarded and wrapped in try because the dialog may already be closed or its
                    // window gone.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }

                // The view is updated even for an empty result, so a failed recognition clears the
                // text and shows "Try Again"; TextUtils.isEmpty also treats null as empty.
                textView.setText(recognizedText);
                if (TextUtils.isEmpty(recognizedText)) {
                    AdUtils.showToast(ExtractTextActivity.this, "Try Again");
                }
            }
        });

        ocrTask.execute(imageUri);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_copy:
                ClipData clip;
                if (clipboardManager != null) {
                    // Copies the trimmed text; the confirmation appears only when a clipboard
                    // service was obtained.
                    clip = ClipData.newPlainText("text", textView.getText().toString().trim());
                    clipboardManager.setPrimaryClip(clip);
                    Snackbar.make(view, "Text Copied", BaseTransientBottomBar.LENGTH_SHORT).show();
                }
                break;


            case R.id.ll_share:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textView.getText().toString().trim());
                // The chooser starts only if some activity can handle the send intent, so an
                // unhandled intent does nothing instead of throwing.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
                break;

            case R.id.ll_scan:
                // With currentIndex 1 the scan button returns RESULT_OK to the caller with no ad;
                // otherwise an ad is shown and, once closed, the image picker opens for a
                // non-document scan and this activity finishes.
                if (AdUtils.currentIndex == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AdManager.getInstance().showAd(this, new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(ExtractTextActivity.this, SelectTakeImageActivity.class).putExtra("isForDocument", false));
                            finish();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The banner is released before the activity is torn down.
            adView.destroy();
        }
        if (ocrTask != null) {
            // Detaching the listener keeps a result that arrives late from touching this destroyed
            // activity's views; the recognition is no longer wanted.
            ocrTask.setListener(null);
            ocrTask.cancel(true);
        }
        // Dismissing here keeps the dialog from outliving the activity window it belongs to.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner pauses before the activity does and resumes after it, mirroring the activity
        // lifecycle.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

}
