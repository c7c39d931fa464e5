/*
 * Walks the ID card flow: from FirstActivity's page at index 2 it opens IdCardScanner, fakes the
 * camera and the cropper for the front and back sides, and checks that saving writes one JPEG with
 * the front above the back. takePhoto plays the camera app by writing a solid-colour JPEG to the
 * scanner's EXTRA_OUTPUT Uri, then runs the real CropImageActivity and relays its result. Save is
 * also checked with only one side and after retake, and the My Files ID Card folder must then list
 * the card.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.idcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.FirstActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery.FoldersMenuActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery.OpenGalleryFolderActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class IdCardScanTest {

    @Test
    public void frontAndBackPhotosAreSavedAsOneCard() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Scanner/ID Card");
        // Granted before any screen starts, so the capture intent is sent rather than held back by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((ViewPager2) first.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.btn_open).performClick();
        IdCardScanner scanner = open(first, IdCardScanner.class);

        takePhoto(scanner, R.id.iv_front, Color.RED);
        shadowOf(scanner).clickMenuItem(R.id.save);
        // With only the front taken, save warns about the back and writes nothing: the folder is
        // missing or empty.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("back"));
        assertFalse(folder.exists() && folder.list().length > 0);

        takePhoto(scanner, R.id.iv_back, Color.BLUE);
        shadowOf(scanner).clickMenuItem(R.id.save);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Saved as idCard followed by digits, with a .jpg extension.
        assertTrue(saved[0].getName().matches("idCard\\d+\\.jpg"));
        Bitmap card = BitmapFactory.decodeFile(saved[0].getPath());
        // The quarter and three-quarter heights sample each half, so the front fills the top half
        // and the back the bottom.
        assertColour(Color.RED, card.getPixel(card.getWidth() / 2, card.getHeight() / 4));
        assertColour(Color.BLUE, card.getPixel(card.getWidth() / 2, card.getHeight() * 3 / 4));

        shadowOf(scanner).clickMenuItem(R.id.reTake);
        // Retake clears both sides, so the next save warns about the front and leaves the one
        // saved file alone.
        assertTrue(isEmpty(scanner, R.id.iv_front) && isEmpty(scanner, R.id.iv_back));
        shadowOf(scanner).clickMenuItem(R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("front"));
        assertEquals(1, folder.list().length);

        // A fresh My Files menu, whose ID Card tile must show the card just saved.
        FoldersMenuActivity files = Robolectric.buildActivity(FoldersMenuActivity.class).setup().get();
        files.findViewById(R.id.layout_id_card).performClick();
        OpenGalleryFolderActivity idCards = open(files, OpenGalleryFolderActivity.class);
        assertEquals(1, ((RecyclerView) idCards.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, idCards.findViewById(R.id.tvMessage).getVisibility());
    }

    /** Plays the camera app (a photo of one colour into EXTRA_OUTPUT) and the cropper for one side. */
    private static void takePhoto(Activity scanner, int side, int colour) throws Exception {
        scanner.findViewById(side).performClick();
        Intent capture = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 160x100 single-colour photo, so any sampled pixel shows which side it came from.
        Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        // Written through the content resolver to the Uri the scanner passed, as a camera app
        // would do.
        try (OutputStream out = scanner.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Null data, as camera apps that write to EXTRA_OUTPUT return; this result makes the
        // scanner start the cropper.
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, null);
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        crop.findViewById(R.id.crop_image_menu_crop).performClick();
        // Relays the cropper's result to the scanner under the crop intent, and the idle lets the
        // scanner show the cropped side.
        shadowOf(scanner).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails clearly if a different screen was started, before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean isEmpty(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Also treats a drawable with no intrinsic width as empty.
        return drawable == null || drawable.getIntrinsicWidth() <= 0;
    }

    private static void assertColour(int expected, int pixel) {
        // Tolerance of 24 per channel absorbs JPEG compression drift in the solid colours.
        assertEquals(Color.red(expected), Color.red(pixel), 24);
        assertEquals(Color.green(expected), Color.green(pixel), 24);
        assertEquals(Color.blue(expected), Color.blue(pixel), 24);
    }
}
