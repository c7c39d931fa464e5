/*
 * Runs a signature screen where the user draws on a DrawView, chooses a render mode (normal, blur,
 * emboss), a brush size and a colour, then saves. Saving has two steps. The save button calls
 * saveLayoutAndCrop, which writes the rendered layout to a JPEG and opens the cropper. The
 * cropper's answer comes back through onActivityResult, which calls saveSignatureFromFile to write
 * the final JPEG. signatureFile is the state shared by those two steps. The toolbar or back view,
 * and the system back key, all leave through showInterstitialAndFinish. A banner ad is loaded in
 * onCreate unless AppPrefs reports a purchase, and adView follows the activity's pause, resume and
 * destroy calls.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.signature;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Drawing surface that onCreate sets up with the display metrics. Every tool click in onClick
     * hands its work to this view.
     */
    public DrawView drawView;
    /**
     * The three mode layouts act as one radio group through their selected state: normal starts
     * selected, and each mode branch of onClick sets one to true and the other two to false.
     */
    public LinearLayout blurLayout;
    public LinearLayout embossLayout;
    public LinearLayout normalLayout;
    /**
     * Holds this activity; used as the context for the colour and brush-size dialogs.
     */
    public Activity activity;
    /**
     * Null until the first save. saveLayoutAndCrop points it at the uncropped capture, and
     * saveSignatureFromFile deletes that file and points it at the final one.
     */
    public File signatureFile;

    public FrameLayout adContainer;
    /**
     * Stays null for purchased users, and also if the AdView constructor throws; the lifecycle
     * methods check for null for that reason.
     */
    public AdView adView;


    /**
     * Common exit path for the toolbar icon, the back view and the system back key. finish is only
     * called from the callback's onAdClosed, so the activity stays open until AdManager reports
     * that callback.
     */
    public final void showInterstitialAndFinish() {
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    /**
     * Writes the cropped image as the final signature. It replaces the uncropped capture that
     * saveLayoutAndCrop left in signatureFile, so only one JPEG per save remains. Any failure tells
     * the user to try again. That includes a null signatureFile and a file that BitmapFactory
     * cannot decode, where decodeFile returns null.
     */
    public final void saveSignatureFromFile(String filePath) {
        try {
            Bitmap bitmap;
            Calendar calendar = Calendar.getInstance();
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap photoBitmap = BitmapFactory.decodeFile(filePath, options);
            // Scaled to its own width and height, so the size does not change: a 600x200 crop
            // stays 600x200. A null photoBitmap throws here and ends in the outer catch.
            bitmap = Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth(), photoBitmap.getHeight(), true);
            // Runs before the new name is assigned on the next lines; after that the field no
            // longer refers to the uncropped capture.
            if (this.signatureFile.exists()) {
                this.signatureFile.delete();
            }
            File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator);
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            // The Signature folder sits inside the app folder. Both are built from the external
            // storage root and the app_name string.
            File signatureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "Signature" + File.separator);
            if (!signatureFolder.exists()) {
                signatureFolder.mkdirs();
            }
            // The time in milliseconds is read when the method starts, so two saves get different
            // names unless they fall in the same millisecond.
            this.signatureFile = new File(signatureFolder, "signature" + calendar.getTimeInMillis() + ".jpg");

            OutputStream fOut = null;
            try {
                fOut = new FileOutputStream(this.signatureFile);
                // Quality 100 is the top of the 0 to 100 range that compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Scanned once written, so the gallery indexes the saved signature.
                MediaScannerConnection.scanFile(this, new String[]{this.signatureFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
                AdUtils.showToast(SignatureActivity.this, "Image Save in Signature Folder");
            } catch (Exception e) {
                e.printStackTrace();
                // Only closed if the stream was opened. If close throws here, the outer catch
                // shows the same toast.
                if (fOut != null)
                    fOut.close();
                AdUtils.showToast(SignatureActivity.this, "Try Again");
            }
        } catch (Exception e) {
            AdUtils.showToast(SignatureActivity.this, "Try Again");
        }
    }

    /**
     * Renders activity_main at its current size into a bitmap and writes it to <external
     * storage>/<app_name>/Signature/. It then opens the cropper on that file. The cropped result
     * arrives in onActivityResult. If the layout has not been measured yet, its width or height is
     * 0, createBitmap throws, and the outer catch tells the user to try again.
     */
    public final void saveLayoutAndCrop() {
        try {
            Bitmap bitmap;
            RelativeLayout activityMain = findViewById(R.id.activity_main);
            Canvas canvas;
            Calendar calendar = Calendar.getInstance();
            // ARGB_8888 uses 4 bytes per pixel, so a 1080x1500 layout needs about 6.5 MB.
            bitmap = Bitmap.createBitmap(activityMain.getWidth(), activityMain.getHeight(), Bitmap.Config.ARGB_8888);
            // Asking for the bitmap's own size returns a bitmap of the same dimensions, and the
            // layout is then drawn onto it.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, activityMain.getWidth(), activityMain.getHeight());
            canvas = new Canvas(bitmap);
            // Draws everything this view renders, its children included, so the capture holds the
            // signature strokes plus any other children of that layout.
            activityMain.draw(canvas);
            File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator);
            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }
            File signatureFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "Signature" + File.separator);
            if (!signatureFolder.exists()) {
                signatureFolder.mkdirs();
            }

            // Named by the time in milliseconds, like the final file. The two calls read the clock
            // at different moments, so they produce different names.
            this.signatureFile = new File(signatureFolder, "signature" + calendar.getTimeInMillis() + ".jpg");

            OutputStream fOut = null;
            try {
                MediaScannerConnection.scanFile(this, new String[]{this.signatureFile.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
                fOut = new FileOutputStream(this.signatureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                Uri imageUri;

                // From API 23 a content Uri comes from the FileProvider registered under
                // packageName + ".provider". If no matching provider or path is configured,
                // getUriForFile throws, and the inner catch shows "Try Again". Older versions use
                // a plain file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", this.signatureFile);
                } else {
                    imageUri = Uri.fromFile(this.signatureFile);
                }
                CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
                cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
                // Starts the crop screen with CROP_IMAGE_ACTIVITY_REQUEST_CODE; its result reaches
                // onActivityResult.
                cropBuilder.start(this);
            } catch (Exception e) {
                e.printStackTrace();
                if (fOut != null)
                    fOut.close();
                AdUtils.showToast(SignatureActivity.this, "Try Again");
            }
        } catch (Exception e) {
            AdUtils.showToast(SignatureActivity.this, "Try Again");
        }
    }

    /**
     * Only used with the activity_signature layout. Any exception, such as a missing toolbar view,
     * is swallowed and the screen stays without a navigation icon.
     */
    public final void setupToolbar(){
        try {
            Toolbar toolbar=findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack(SignatureActivity.this);
                }
            });
        } catch (Exception e) {

        }}

    /**
     * Static entry used by both navigation listeners in this file; it only forwards to
     * showInterstitialAndFinish.
     */
    public static void goBack(SignatureActivity signatureActivity) { signatureActivity.showInterstitialAndFinish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropImageView.CropResult cropResult;
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Any other result code except the crop error, such as a cancel, is ignored. In that
            // case the uncropped file stays on disk.
            if (resultCode == RESULT_OK) {
                cropResult = CropImage.getActivityResult(data);
                if (cropResult != null) {
                    // The path of the cropper's output Uri is handed to BitmapFactory.decodeFile.
                    // A null cropResult skips the save without a message.
                    saveSignatureFromFile(cropResult.getUri().getPath());
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                AdUtils.showToast(this, "Please take picture again");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key closes the screen only through the ad
        // callback.
        showInterstitialAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AdUtils.currentIndex picks the layout: 1 uses activity_signature_new with its own back
        // view, and any other value uses activity_signature with a toolbar. The lookups that
        // follow have no null checks, so both layouts need every id used below.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_signature_new);
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack(SignatureActivity.this);
                }
            });
        } else {
            setContentView(R.layout.activity_signature);
            setupToolbar();
        }

        activity = this;
        drawView = findViewById(R.id.paintView);
        normalLayout = findViewById(R.id.ll_normal);
        // Normal starts selected, so clicking it does nothing until the user picks blur or emboss.
        normalLayout.setSelected(true);
        normalLayout.setOnClickListener(this);
        blurLayout = findViewById(R.id.ll_blur);
        blurLayout.setOnClickListener(this);
        embossLayout = findViewById(R.id.ll_emboss);
        embossLayout.setOnClickListener(this);
        findViewById(R.id.ll_size).setOnClickListener(this);
        findViewById(R.id.ll_pick_color).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.ll_clear).setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics are filled in before init, so drawView receives the screen size and
        // density.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        drawView.init(displayMetrics);

        adContainer = findViewById(R.id.adaptive_banner);

        if (!AppPrefs.getInstance().isPurchased()) {
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                // The adaptive size is worked out from the container the banner will go into.
                AdSize adSize = AdUtils.createAdSize(this, adContainer);
                adView.setAdSize(adSize);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On a failed load the container is emptied and hidden, so no blank strip
                        // stays on screen.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Emptied before each add. If onAdLoaded fires again, the same adView is
                        // not added twice, which would throw because it already has a parent.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // adView is null for purchased users, so only a created banner is paused, resumed and
        // destroyed.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_blur:
                // A second click on the mode that is already selected returns without calling
                // drawView again.
                if (!this.blurLayout.isSelected()) {
                    this.blurLayout.setSelected(true);
                    this.normalLayout.setSelected(false);
                    this.embossLayout.setSelected(false);
                    this.drawView.blur();
                    return;
                }
                return;
            case R.id.ll_clear:
                // Clears the drawing and leaves the selected mode as it is.
                this.drawView.clear();
                return;
            case R.id.ll_emboss:
                if (!this.embossLayout.isSelected()) {
                    this.embossLayout.setSelected(true);
                    this.normalLayout.setSelected(false);
                    this.blurLayout.setSelected(false);
                    this.drawView.emboss();
                    return;
                }
                return;
            case R.id.ll_normal:
                if (!this.normalLayout.isSelected()) {
                    this.normalLayout.setSelected(true);
                    this.blurLayout.setSelected(false);
                    this.embossLayout.setSelected(false);
                    this.drawView.normal();
                    return;
                }
                return;

            case R.id.ll_pick_color:
                ColorPickerDialogBuilder initialColorSelection = ColorPickerDialogBuilder.with(this.activity);
                initialColorSelection.setTitle("Choose color");
                initialColorSelection.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
                // 12 is the colour density setting passed to the picker wheel.
                initialColorSelection.density(12);
                initialColorSelection.setPositiveButton("Ok", new ColorPickerClickListener() {
                    // selectedColor is the packed colour int handed to setColor; the allColors
                    // array is not used.
                    public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        dialogInterface.dismiss();
                        SignatureActivity.this.drawView.setColor(selectedColor);
                    }
                });
                initialColorSelection.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                initialColorSelection.build().show();
                return;
            case R.id.ll_save:
                saveLayoutAndCrop();
                return;
            case R.id.ll_size:
                // Inflated with no parent and then handed to the dialog through setView.
                View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_brushsize, null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setView(dialogView);
                // Cancelable, so the back key closes the dialog without changing the brush size.
                builder.setCancelable(true);
                final AlertDialog brushDialog = builder.create();
                brushDialog.show();
                // Six buttons set sizes from 5 to 30 in steps of 5. Each one dismisses the dialog
                // before applying its size.
                dialogView.findViewById(R.id.five).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        brushDialog.dismiss();
                        SignatureActivity.this.drawView.setBrushSize(5);
                    }
                });
                dialogView.findViewById(R.id.ten).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        brushDialog.dismiss();
                        SignatureActivity.this.drawView.setBrushSize(10);
                    }
                });
                dialogView.findViewById(R.id.fifteen).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        brushDialog.dismiss();
                        SignatureActivity.this.drawView.setBrushSize(15);
                    }
                });
                dialogView.findViewById(R.id.twenty).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        brushDialog.dismiss();
                        SignatureActivity.this.drawView.setBrushSize(20);
                    }
                });
                dialogView.findViewById(R.id.twentyfive).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        brushDialog.dismiss();
                        SignatureActivity.this.drawView.setBrushSize(25);
                    }
                });
                dialogView.findViewById(R.id.thrity).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        brushDialog.dismiss();
                        SignatureActivity.this.drawView.setBrushSize(30);
                    }
                });
                return;
            // Clicks from any other view fall through here with no effect.
            default:
                return;
        }
    }
}
