/*
 * Tapping a side records it in isFront and starts CameraCaptureActivity's flow. That parent's
 * onActivityResult sends the photo to the cropper. The crop result then lands in this class's
 * onActivityResult, which decodes it into the recorded side. Saving needs both sides and renders
 * the on-screen card area rather than the original photos, so the file has the view's pixel size.
 * Retake clears both sides.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.idcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.CameraCaptureActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import app.scanner.feature.AdUtils;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

/**
 * Takes the front and the back of an ID card with the camera, crops each and saves the card area
 * holding both as one JPEG in the "ID Card" folder.
 */
public class IdCardScanner extends CameraCaptureActivity implements View.OnClickListener {

    public LinearLayout cardArea;
    public ImageView frontImage;
    public ImageView backImage;
    // A side counts as taken once its bitmap is set.
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    // The side the current photo is for; the photo goes through the camera and the cropper first.
    public boolean isFront = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_scanner);
        cardArea = findViewById(R.id.id_card_area);
        frontImage = findViewById(R.id.iv_front);
        backImage = findViewById(R.id.iv_back);
        frontImage.setOnClickListener(this);
        // Only the two images start a capture, so isFront always names the side last tapped.
        backImage.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves only through the ad callback, which finishes the screen.
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_front:
                takePicture(true);
                break;
            case R.id.iv_back:
                takePicture(false);
                break;
        }
    }

    public final void takePicture(boolean front) {
        // Set before the photo is taken, because the crop result arrives much later and carries no
        // side of its own.
        isFront = front;
        takePhoto();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call handles the camera result and starts the crop; only the crop result is
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (cropResult != null) {
                // decodeFile returns null for an unreadable file, which then clears that side as
                // if it had never been taken.
                Bitmap bitmap = BitmapFactory.decodeFile(cropResult.getUri().getPath());
                if (isFront) {
                    frontBitmap = bitmap;
                    frontImage.setImageBitmap(bitmap);
                } else {
                    backBitmap = bitmap;
                    backImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_id_card, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // Front is checked first, so with both sides missing only the front message shows.
                if (frontBitmap == null) {
                    AdUtils.showToast(this, "Please take front side picture");
                } else if (backBitmap == null) {
                    AdUtils.showToast(this, "Please take back side picture");
                } else {
                    saveIdCard();
                }
                break;
            case R.id.reTake:
                // Clearing the bitmaps is what marks the sides as untaken; the views are emptied
                // to match.
                frontBitmap = null;
                backBitmap = null;
                frontImage.setImageBitmap(null);
                backImage.setImageBitmap(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the card area, both sides included, into <external storage>/<app_name>/ID Card/
     * idCard<ms>.jpg.
     */
    public final void saveIdCard() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Width and height are the view's laid-out size; a zero size makes createBitmap throw,
            // which ends in the "Try Again" toast.
            Bitmap bitmap = Bitmap.createBitmap(cardArea.getWidth(), cardArea.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Draws the view and its children, so both ImageViews appear as laid out on screen.
            cardArea.draw(canvas);

            // The app folder and then its ID Card subfolder are created if missing; the result of
            // mkdirs is not checked, so a failure shows up only when the file is opened.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "ID Card" + File.separator);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // The millisecond timestamp keeps file names distinct between saves.
            File file = new File(myDir, "idCard" + calendar.getTimeInMillis() + ".jpg");

            OutputStream fOut = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the finally block closes the stream
                // even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            // Scanned once written, so the gallery indexes the saved card.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            AdUtils.showToast(this, "Image Save in ID Card Folder");
        } catch (Exception e) {
            // Any failure, from a zero-size card area to an unwritable folder, ends here with the
            // stack trace and a "Try Again" toast.
            e.printStackTrace();
            AdUtils.showToast(this, "Try Again");
        }
    }
}
