/*
 * Lets the user type a value, encodes it off the main thread as a CODE_128 barcode bitmap, shows
 * it, and saves it as a JPEG or shares it. The generate click clears savedFile and barcodeBitmap,
 * hides the image and starts GenerateTask. Its background step fills barcodeBitmap through
 * encodeBarcode, and its final step either shows the image with the save and share buttons or
 * hides those buttons. Save, share and image taps read the shared barcodeBitmap and savedFile
 * fields. A banner ad loads unless the app is purchased, and back navigation finishes only after
 * AdManager's ad-closed callback.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class GenerateBarCodeActivity extends AppCompatActivity {
    public ImageView barcodeImage;
    public EditText barcodeInput;
    public Bitmap barcodeBitmap;
    public AdView adView;
    public FrameLayout adContainer;
    public LinearLayout shareLayout, saveLayout;
    /**
     * Null until a save succeeds. Each generate click clears it so share and image taps never use
     * a file written for an earlier value.
     */
    public File savedFile;

    /**
     * Runs on GenerateTask's background thread. Returns null when ZXing throws
     * IllegalArgumentException, for example on content CODE_128 cannot hold, and GenerateTask
     * treats null as failure. WriterException is passed to the caller.
     */
    public final Bitmap encodeBarcode(String content) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 500, 250, null);
        } catch (IllegalArgumentException e) {
            return null;
        }

        // The requested 500 by 250 is only a hint to the writer, so the real size is read back
        // from the matrix.
        int height = bitMatrix.getHeight();
        int width = bitMatrix.getWidth();
        // Row-major layout, one int colour per module: with width 500, the pixel at x 3, y 2 sits
        // at index 2*500+3 = 1003.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules take R.color.black and unset ones take white. Both colours are
                // looked up again for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.black) : getResources().getColor(android.R.color.white);
            }
        }
        // ARGB_4444 keeps four bits per channel, which is enough for pure black and white.
        // setPixels copies the array using width as the row stride.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Back does not call finish here. The activity closes only when the ad callback in
        // showExitAd fires.
        showExitAd();
    }

    /**
     * finish is called only from onAdClosed, so the activity stays open unless AdManager invokes
     * that callback.
     */
    public final void showExitAd() {
            AdManager adManager = AdManager.getInstance();
            adManager.showAd(this, new AdCallback() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must provide every view id looked up below, because the rest of onCreate
        // does not check which layout was set.
        if (AdUtils.currentIndex==1) {
            setContentView(R.layout.activity_generate_bar_code_new);
        } else {

            setContentView(R.layout.activity_generate_bar_code);
        }

        setupToolbar();
        adContainer = findViewById(R.id.adaptive_banner);

        // Any exception while building the banner is swallowed, which leaves the container as the
        // layout defined it.
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                // The ad size is computed from the container it will be placed in.
                adView.setAdSize(AdUtils.createAdSize(GenerateBarCodeActivity.this, adContainer));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // On failure the container is emptied and hidden so no blank space stays
                        // behind.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The AdView is attached only after an ad has loaded.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ignore) {

            }

        } else {
            adContainer.setVisibility(View.GONE);
        }

        barcodeImage = findViewById(R.id.iv);
        barcodeInput = findViewById(R.id.et_barcode);
        shareLayout = findViewById(R.id.ll_share);
        saveLayout = findViewById(R.id.ll_save);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved file yet, share first saves the current bitmap. It shares only if
                // that save left savedFile set. Later share clicks reuse the same file instead of
                // writing again.
                if (savedFile == null) {
                    if (barcodeBitmap != null) {
                        saveBitmapToGallery(barcodeBitmap);
                        if (savedFile != null) {
                            shareSavedBarcode();
                        }
                    }
                } else {
                    shareSavedBarcode();
                }

            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (barcodeBitmap != null) {
                    // Each press writes a new timestamped file and replaces savedFile, even when
                    // one already exists for this barcode.
                    saveBitmapToGallery(barcodeBitmap);
                }
            }
        });

        findViewById(R.id.ll_generate)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing both fields first means a rejected or empty input leaves
                        // nothing from the previous barcode to save, share or open.
                        savedFile = null;
                        barcodeBitmap = null;
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(barcodeInput.getWindowToken(), 0);
                            }
                        } catch (Exception ignore) {
                        }

                        // Input is trimmed, so whitespace only counts as empty. The cursor is then
                        // moved to the end of the field.
                        if (TextUtils.isEmpty(barcodeInput.getText().toString().trim())) {
                            AdUtils.showToast(GenerateBarCodeActivity.this,  "Enter Value First");
                            barcodeInput.requestFocus();
                            barcodeInput.setSelection(barcodeInput.length());
                            return;
                        }
                        try {
                            // The image stays hidden until onPostExecute shows the new bitmap. If
                            // encoding fails, it stays hidden.
                            barcodeImage.setVisibility(View.GONE);
                            // The trimmed text becomes params[0] in doInBackground.
                            new GenerateTask().execute(barcodeInput.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image does nothing until the barcode has been saved.
                if (savedFile != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // From API 23 the file goes out as a content URI from FileProvider, with
                    // authority package name plus ".provider" and a read grant. Older versions
                    // pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Uri bmpUri = FileProvider.getUriForFile(GenerateBarCodeActivity.this, getApplicationContext().getPackageName() + ".provider", savedFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(bmpUri, "image/*");
                    } else {
                        intent.setDataAndType(Uri.fromFile(savedFile), "image/*");
                    }
                    // Checking for a handling activity first avoids starting an intent that
                    // nothing can receive.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Writes the bitmap as a full-quality JPEG under <app_name>/Barcode on external storage and
     * records the file in savedFile, which stays null when the write fails.
     */
    public void saveBitmapToGallery(Bitmap finalBitmap) {
        try {
            Calendar calendar = Calendar.getInstance();
            // If a folder cannot be created, the FileOutputStream below throws and the inner catch
            // clears savedFile.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "Barcode" + File.separator);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            // The name is "barCode" plus the current epoch milliseconds plus ".jpg", so repeated
            // saves get distinct files.
            String fname = "barCode" + calendar.getTimeInMillis() + ".jpg";
            // Assigned before the write so the stream can target it. The inner catch resets it if
            // writing fails.
            savedFile = new File(myDir, fname);

            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(savedFile);
                // JPEG at quality 100. JPEG has no alpha channel, so the bitmap's alpha is
                // dropped.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Scanned once written, so the gallery indexes the saved barcode.
                MediaScannerConnection.scanFile(this, new String[]{savedFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                AdUtils.showToast(GenerateBarCodeActivity.this, "Barcode saved to Gallery ");

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved, so share and view have no file to use.
                savedFile = null;
                AdUtils.showToast(GenerateBarCodeActivity.this, "Try Again");
                // If close throws here, the outer catch swallows it and savedFile stays null.
                if (fileOutputStream != null)
                    fileOutputStream.close();
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * The navigation icon depends on the same currentIndex that chose the layout. A navigation tap
     * follows the same exit-ad path as back.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (AdUtils.currentIndex==1){
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            }
            else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitAd();
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Expects savedFile to be non-null, which both callers check first. It builds the URI the same
     * way as the image tap, and any exception is swallowed.
     */
    public void shareSavedBarcode() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri bmpUri = FileProvider.getUriForFile(GenerateBarCodeActivity.this, getApplicationContext().getPackageName() + ".provider", savedFile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
            }
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy. It is paused before super.onPause and
        // resumed after super.onResume, following the activity lifecycle.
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
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The progress dialog appears on the main thread before work starts. Encoding writes the outer
     * barcodeBitmap field on a background thread, and onPostExecute reads it back on the main
     * thread. As a non-static inner class, the task holds a reference to this activity.
     */
    @SuppressLint("StaticFieldLeak")
    public class GenerateTask extends AsyncTask<String, Void, Void> {
        public ProgressDialog progressDialog;

        @Override
        public Void doInBackground(String... params) {
            try {
                // A WriterException is only logged. barcodeBitmap then stays null from the
                // generate click, so onPostExecute takes the failure branch.
                barcodeBitmap = encodeBarcode(params[0]);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed on both success and failure before the result is shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A value the writer rejects leaves no barcode to show, save or share.
            if (barcodeBitmap == null) {
                shareLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                AdUtils.showToast(GenerateBarCodeActivity.this, "Try Again");
                return;
            }
            barcodeImage.setVisibility(View.VISIBLE);
            barcodeImage.setImageBitmap(barcodeBitmap);
            shareLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
            // The save and share labels are shown together with their buttons.
            findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_share).setVisibility(View.VISIBLE);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(GenerateBarCodeActivity.this, "", "Generating. Please wait...", true);
        }
    }
}
