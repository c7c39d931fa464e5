/*
 * Shows a captured image for confirmation and, on OK, passes its path to the next step. That step
 * is FilterApplyActivity when the extras mark the image as a document, and ExtractTextActivity
 * otherwise, which also gets the image URI. AdUtils.currentIndex picks both the layout and the
 * flow. At 1, the next screen is started for a result with request code 100, and onActivityResult
 * closes this one afterwards. Otherwise the next screen is started and this one finishes at once
 * with RESULT_OK.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.scanner.feature.AdUtils;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.documnetScanner.FilterApplyActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.textscanner.ExtractTextActivity;

import com.bumptech.glide.Glide;

public class CropImageDisplay extends AppCompatActivity {
    public boolean isForDocument = false;
    public String imagePath = "";
    public Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 is handled: RESULT_OK from the next screen is passed back to this
        // activity's caller, a cancel just closes it, and any other result code leaves this screen
        // open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_crop_image_display_new);
        } else {
            setContentView(R.layout.activity_crop_image_display);
        }

        ImageView iv_crop = findViewById(R.id.iv_crop);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no path to show, so the user is asked to retake the picture and
        // the screen closes.
        if (bundle != null) {
            imagePath = bundle.getString("imagePath");
            isForDocument = bundle.getBoolean("isForDocument");
            imageUri = bundle.getParcelable("imageURI");
            Glide.with(CropImageDisplay.this).load(imagePath).into(iv_crop);


            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At index 1 no result is set, so the caller sees the default RESULT_CANCELED
                    // of an activity that never called setResult.
                    if (AdUtils.currentIndex != 1) {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });

            findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AdUtils.currentIndex == 1) {
                        if (isForDocument) {
                            startActivityForResult(new Intent(CropImageDisplay.this, FilterApplyActivity.class).putExtra("imagePath", "" + imagePath), 100);
                        } else {
                            startActivityForResult(new Intent(CropImageDisplay.this, ExtractTextActivity.class).putExtra("imagePath", "" + imagePath).putExtra("imageURI", imageUri), 100);
                        }
                    } else {
                        // Here the chain is not kept: the next screen is started normally, and
                        // this one reports RESULT_OK and closes without waiting for it.
                        if (isForDocument) {
                            startActivity(new Intent(CropImageDisplay.this, FilterApplyActivity.class).putExtra("imagePath", "" + imagePath));
                        } else {
                            startActivity(new Intent(CropImageDisplay.this, ExtractTextActivity.class).putExtra("imagePath", "" + imagePath).putExtra("imageURI", imageUri));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                }
            });

        } else {
            AdUtils.showToast(this, "Please take picture again");
            finish();
        }


    }
}
