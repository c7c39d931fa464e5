/*
 * Shows a single image file full screen with delete and share actions. onCreate builds the file
 * path from the "filepath" and "filename" extras, loads it with Glide, and registers this activity
 * as the click listener for both buttons; onClick dispatches on the view id. Delete asks for
 * confirmation, and a successful delete sets RESULT_OK and finishes; share sends the file through
 * a chooser.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import app.scanner.feature.AdUtils;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import java.io.File;

public class ShowGalleryImage extends AppCompatActivity implements View.OnClickListener {

    public ImageView previewImage;
    /**
     * Stays null when the intent has no extras; both actions check it before use.
     */
    public File imageFile;

    /**
     * Must run after setContentView, because it looks up the button views.
     */
    public final void setupClickListeners() {
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
    }

    public final void bindViews() {
        previewImage = findViewById(R.id.full_image_view);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.delete:
                    if (imageFile != null) {
                        // Final so the button listeners below can dismiss it.
                        final AlertDialog alertDialog;
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setMessage("Are you sure you want to delete this image?");
                        alertBuilder.setCancelable(true);
                        alertDialog = alertBuilder.create();
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                // If the file is already gone or delete fails, the dialog closes
                                // and the screen stays open without a message.
                                if (imageFile.exists()) {
                                    if (imageFile.delete()) {
                                        AdUtils.showToast(ShowGalleryImage.this, "file deleted successfully.");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    break;
                case R.id.ll_share:
                    if ((imageFile != null) && (imageFile.exists())) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");

                        // From Android M up the file goes through a FileProvider content URI with
                        // the package name plus ".provider" as authority and a read grant;
                        // getUriForFile throws if no provider covers the file, and the outer catch
                        // then drops the share.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Uri imageUri = FileProvider.getUriForFile(ShowGalleryImage.this, getApplicationContext().getPackageName() + ".provider", imageFile);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        } else {
                            Uri uri = Uri.fromFile(imageFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }

                        // Starting the chooser only when some activity handles the intent avoids
                        // an ActivityNotFoundException.
                        if (shareIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_show_gallery_image_new);
        } else {
            setContentView(R.layout.activity_show_gallery_image);
        }

        bindViews();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // For example, filepath "/sdcard/Scans" and filename "a.jpg" give
            // "/sdcard/Scans/a.jpg"; a missing key is concatenated as the text "null".
            imageFile = new File(b.getString("filepath") + File.separator + b.getString("filename"));
            Glide.with(this).load(imageFile).into(previewImage);
        }

        setupClickListeners();
    }
}
