/*
 * The camera path comes from CameraCaptureActivity, and the gallery path starts an image pick;
 * both end in the cropper. The super call at the top of onActivityResult handles the camera result
 * before this class handles gallery, crop and display results. The cropped image goes to
 * CropImageDisplay together with isForDocument. A successful return from there closes this screen
 * unless AdUtils.currentIndex is 1.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.scanner.feature.AdUtils;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

/**
 * Picks the image for the document scan (isForDocument true) or the text scan (false): a camera
 * photo or a gallery image, cropped, then shown in CropImageDisplay.
 */
public class SelectTakeImageActivity extends CameraCaptureActivity implements View.OnClickListener {

    /**
     * These codes differ from REQUEST_CAMERA (10), so onActivityResult can tell them apart from
     * the camera result.
     */
    public static final int REQUEST_GALLERY = 11;
    public static final int REQUEST_DISPLAY = 12;

    public boolean isForDocument = false;

    /**
     * showAd calls back with onAdClosed, so finish happens only through the callback.
     */
    public final void finishWithAd() {
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    public final void setupToolbar() {
        // Any failure in this block, such as a missing toolbar view, is swallowed, leaving the
        // screen without its toolbar actions.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishWithAd();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_take_image);
        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra or key leaves false, the text scan.
            isForDocument = bundle.getBoolean("isForDocument");
        }

        findViewById(R.id.ll_camera).setOnClickListener(this);
        findViewById(R.id.ll_gallery).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finishWithAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_camera:
                takePhoto();
                break;
            case R.id.ll_gallery:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                // ACTION_PICK on the media store's images Uri lets the user choose one image; its
                // content Uri comes back in data.getData().
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(galleryIntent, REQUEST_GALLERY);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, leaves the screen as it is.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                startCrop(data.getData());
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (cropResult != null) {
                Uri croppedUri = cropResult.getUri();
                // Both the path and the Uri of the cropped file are passed; the result comes back
                // under REQUEST_DISPLAY.
                startActivityForResult(new Intent(this, CropImageDisplay.class)
                        .putExtra("imagePath", croppedUri.getPath())
                        .putExtra("isForDocument", isForDocument)
                        .putExtra("imageURI", croppedUri), REQUEST_DISPLAY);
            }
        } else if (requestCode == REQUEST_DISPLAY && resultCode == RESULT_OK) {
            // CropImageDisplay went on to the next screen; with currentIndex 1 this screen stays
            // for another pick.
            if (AdUtils.currentIndex != 1) {
                finish();
            }
        }
    }
}
