/*
 * Turns a code string passed in the launching intent into a QR bitmap, then lets the user save it
 * as a JPEG on external storage, share it, or open it. The screen also shows a banner ad, and an
 * ad before it closes. onCreate reads the "ActivityName" and "code" extras, shows a progress
 * dialog and runs QrGenerateTask. That task calls encodeQrCode in the background, then dismisses
 * the dialog and either reveals the action rows or closes the screen. qrBitmap, imageFile and
 * qrText are shared state: a save sets imageFile, a failed save clears it, share saves first when
 * no file exists, and tapping the image opens the file only after a save. Back and toolbar
 * navigation both go through showExitAd, and the screen finishes inside its onAdClosed callback.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class ResultsQRCode extends AppCompatActivity {


    /**
     * Written by the background task. It stays null until generation succeeds, and stays null if
     * generation fails, so share and save check it first.
     */
    public Bitmap qrBitmap;
    public ImageView qrImage;
    public LinearLayout shareLayout, saveLayout, viewLayout;
    public ProgressDialog progressDialog;
    /**
     * The text being encoded. The view row also parses it as a URI.
     */
    public String qrText = "";
    /**
     * The last saved file. It is null before any save and is reset to null after a failed write.
     */
    public File imageFile;
    public FrameLayout adContainer;
    public AdView adView;


    /**
     * Finishing is left to onAdClosed, so the screen stays open until AdManager calls back.
     */
    public final void showExitAd() {
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    /**
     * Makes an app-named folder and a "QR Code" folder inside it at the external storage root,
     * then writes the bitmap as a JPEG at quality 100. With isShare true, it shares only after a
     * successful write, since a write failure jumps to the catch.
     */
    public void saveImage(Bitmap bitmap, final boolean isShare) {
        try {
            Calendar cal = Calendar.getInstance();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    getString(R.string.app_name)
                    + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }

            // This mkdirs also creates any missing parents.
            file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "QR Code" + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }


            // The name carries the current millisecond time, so a later save normally writes a new
            // file rather than replacing the old one.
            String filename = "qrCode" + cal.getTimeInMillis() + ".jpg";
            imageFile = new File(file, filename);

            OutputStream fout = null;
            try {
                fout = new FileOutputStream(imageFile);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
                // Scanned once written, so the gallery indexes the saved image.
                MediaScannerConnection.scanFile(ResultsQRCode.this, new String[]{imageFile.getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                AdUtils.showToast(ResultsQRCode.this, "Image saved to gallery");
                if (isShare)
                    shareImage();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved, so share and open have no file to use.
                imageFile = null;
                AdUtils.showToast(ResultsQRCode.this, "Try again");
                if (fout != null)
                    fout.close();
            }
        } catch (Exception ignored) {
        }
    }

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
                    showExitAd();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        showExitAd();
    }


    /**
     * Sends imageFile through a chooser, so imageFile must already be set; the share row's handler
     * ensures this. From API 23 the file is wrapped by FileProvider under the package name plus
     * ".provider", with read permission granted. Older versions pass a plain file URI. If no app
     * can handle the intent, nothing happens.
     */
    public void shareImage() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build
                    .VERSION_CODES.M) {
                Uri uri = FileProvider.getUriForFile(
                        ResultsQRCode.this,
                        getApplicationContext()
                                .getPackageName()
                                + ".provider", imageFile);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(imageFile));
            }
            if (share.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(share, "Share via"));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a 400 by 400 request. If the call rejects the input with IllegalArgumentException,
     * this returns null. A WriterException is passed on to the caller.
     */
    public final Bitmap encodeQrCode(String contentViewString) throws WriterException {
        Bitmap qrCode = null;

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contentViewString, BarcodeFormat.QR_CODE, 400,
                    400, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        // The dimensions are read from the matrix rather than assumed to be the requested 400.
        int width = result.getWidth();
        int height = result.getHeight();
        // One int per pixel in row-major order, so pixel (x, y) sits at y * width + x; for
        // example, (3, 2) with width 400 lands at 803.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Where get is true the pixel is black, and everywhere else it is white.
                pixels[offset + x] = result.get(x,
                        y) ? getResources().getColor(
                        R.color.black)
                        : getResources().getColor(
                        android.R.color.white);
            }
        }

        // ARGB_4444 stores two bytes per pixel.
        qrCode = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);

        qrCode.setPixels(pixels, 0, 400, 0, 0, width,
                height);

        return qrCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentIndex 1 selects the "_new" layout; any other value selects the plain one.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_results_qrcode_new);
        } else {
            setContentView(R.layout.activity_results_qrcode);
        }
        adContainer = findViewById(R.id.adaptive_banner);
        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                // Create a new ad view.
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                // The banner is sized from its container; on failure the container is hidden, and
                // it is filled only once an ad has loaded.
                adView.setAdSize(AdUtils.createAdSize(this, adContainer));

                // Replace ad container with new ad view.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });

                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ignored) {
            }
        } else {
            // Purchased users get no AdView, so adView stays null and the lifecycle callbacks skip
            // it.
            adContainer.setVisibility(View.GONE);
        }
        qrImage = findViewById(R.id.iv);
        shareLayout = findViewById(R.id.ll_share);
        saveLayout = findViewById(R.id.ll_save);
        viewLayout = findViewById(R.id.ll_view);
        final TextView qrTitle = findViewById(R.id.TvTitle);
        setupToolbar();
        // With no extras at all, the screen closes at once without generating anything.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String activityName = b.getString("ActivityName", "");
            qrTitle.setText(activityName + " QR Code");
            // The dialog appears before the task starts so it covers the whole generation, and
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ResultsQRCode.this, "", "Generating..Please Wait", true);
            qrText = b.getString("code", "");
            // Generation starts only for a non-empty code; an empty one closes the screen as a
            // failed generation does.
            if (!qrText.equals("")) {
                new QrGenerateTask().execute(qrText);
            } else {
                progressDialog.dismiss();
                AdUtils.showToast(ResultsQRCode.this, "try again");
                finish();
            }

        } else {
            finish();
        }
        // Share reuses the saved file when there is one. Otherwise it saves with isShare true,
        // which shares once the write succeeds.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile == null) {
                    if (qrBitmap != null)
                        saveImage(qrBitmap, true);
                    else
                        AdUtils.showToast(ResultsQRCode.this, "Try again");
                } else {
                    shareImage();
                }
            }
        });
        // Save is ignored until a bitmap exists. Each tap writes another file and replaces
        // imageFile.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrBitmap != null) {
                    saveImage(qrBitmap, false);
                }
            }
        });

        // The view row shows only for a web address, and opens it.
        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reached once onPostExecute has made this row visible, which requires an
                // http or https prefix.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrText));
                if (intent.resolveActivity(getPackageManager()) != null)
                    startActivity(intent);
            }
        });
        // Tapping the image does nothing until a save has set imageFile. After that it opens the
        // file in an image viewer, using the same FileProvider authority as shareImage.
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        Uri uri = FileProvider.getUriForFile(
                                ResultsQRCode.this,
                                getApplicationContext().getPackageName() + ".provider",
                                imageFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "image/*");

                    } else {
                        intent.setDataAndType(Uri.fromFile(imageFile), "image/*");

                    }
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);

                    }
                }


            }
        });

    }


    /**
     * A non-static inner class, so it reads and writes the activity's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class QrGenerateTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... params) {
            try {
                // Any exception, WriterException included, is only logged and leaves qrBitmap
                // null. encodeQrCode also returns null for rejected input, and onPostExecute
                // treats both as failure.
                qrBitmap = encodeQrCode(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog is dismissed only if it is still showing, and errors from dismissing
                // are ignored so the result still reaches the screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            if (qrBitmap != null) {
                qrImage.setImageBitmap(qrBitmap);
                shareLayout.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.VISIBLE);
                if (qrText.toLowerCase().startsWith("http://") || qrText.toLowerCase().startsWith("https://"))
                    viewLayout.setVisibility(View.VISIBLE);
            } else {
                AdUtils.showToast(ResultsQRCode.this, "try again");
                // A failed generation closes the screen, just as an empty code does in onCreate.
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before the activity's own pause, and resumed only after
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

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the ad's resources before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }
}
