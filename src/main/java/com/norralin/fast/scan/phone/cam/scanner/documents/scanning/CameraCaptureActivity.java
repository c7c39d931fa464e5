/*
 * Subclasses call takePhoto and receive the crop result in their own onActivityResult after
 * calling super. First the permission is requested, then openCamera has the camera app write to a
 * fresh cache file. Finally this class's onActivityResult passes captureUri to startCrop.
 * captureUri is kept in a field between those steps.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;

import app.permission.PermissionActivity;
import app.permission.PermissionCallback;
import app.scanner.feature.AdUtils;

/**
 * A screen that takes photos: it asks for the camera, has the camera app write the photo, and
 * sends the photo to the cropper. The crop result comes back to the screen's onActivityResult.
 */
public abstract class CameraCaptureActivity extends PermissionActivity {

    /**
     * Request code for the camera intent; subclasses' own codes must differ from it and from the
     * cropper's.
     */
    public static final int REQUEST_CAMERA = 10;

    // The file the camera app writes the photo into, and its FileProvider Uri.
    public File captureFile;
    public Uri captureUri;

    public final void takePhoto() {
        // Only onGranted opens the camera; the other two outcomes show a toast and do nothing
        // else.
        requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onRationaleRequired() {
                AdUtils.showToast(CameraCaptureActivity.this, "Camera permission is needed to take a picture");
            }

            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onPermanentlyDenied() {
                AdUtils.showToast(CameraCaptureActivity.this, "Camera permission is denied, allow it in the app settings to take a picture");
            }
        });
    }

    /**
     * The camera app writes the photo into a new cache file, reached through the app's
     * FileProvider; its authority must match the provider declared in the manifest.
     */
    public final void openCamera() {
        try {
            // The millisecond timestamp keeps each capture's file name unique.
            captureFile = new File(getCacheDir(), "capture" + Calendar.getInstance().getTimeInMillis() + ".jpg");
            captureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // The read and write grants let the camera app write through the content Uri without
            // file access of its own.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (Exception e) {
            // A failure, such as getUriForFile rejecting a path outside the provider's configured
            // folders, is only logged; the screen stays as it was.
            e.printStackTrace();
        }
    }

    public final void startCrop(Uri uri) {
        CropImage.ActivityBuilder activityBuilder = CropImage.activity(uri);
        activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
        // The cropper returns to this activity with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
        // which subclasses handle.
        activityBuilder.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture gives another result code and is ignored.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The photo is in captureFile; the camera app returns no data for it.
            startCrop(captureUri);
        }
    }
}
