package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;

import app.permission.PermissionActivity;
import app.permission.PermissionCallback;
import app.scanner.feature.AdUtils;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;

/**
 * Picks the image for the document scan (isForDocument true) or the text scan (false): a camera
 * photo or a gallery image, cropped, then shown in CropImageDisplay.
 */
public class SelectTakeImageActivity extends PermissionActivity implements View.OnClickListener {

    public static final int REQUEST_CAMERA = 10;
    public static final int REQUEST_GALLERY = 11;
    public static final int REQUEST_DISPLAY = 12;

    public boolean isForDocument = false;
    // The file the camera app writes the photo into, and its FileProvider Uri.
    public File captureFile;
    public Uri captureUri;

    public final void finishWithAd() {
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    public final void setupToolbar() {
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
                requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onRationaleRequired() {
                        AdUtils.showToast(SelectTakeImageActivity.this, "Camera permission is needed to take a picture");
                    }

                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        AdUtils.showToast(SelectTakeImageActivity.this, "Camera permission is denied, allow it in the app settings to take a picture");
                    }
                });
                break;
            case R.id.ll_gallery:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(galleryIntent, REQUEST_GALLERY);
                break;
        }
    }

    /**
     * The camera app writes the photo into a new cache file, reached through the app's
     * FileProvider; its authority must match the provider declared in the manifest.
     */
    public final void openCamera() {
        try {
            captureFile = new File(getCacheDir(), "capture" + Calendar.getInstance().getTimeInMillis() + ".jpg");
            captureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startCrop(Uri uri) {
        CropImage.ActivityBuilder activityBuilder = CropImage.activity(uri);
        activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
        activityBuilder.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The photo is in captureFile; the camera app returns no data for it.
            startCrop(captureUri);
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            if (data.getData() != null) {
                startCrop(data.getData());
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (cropResult != null) {
                Uri croppedUri = cropResult.getUri();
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
