/*
 * Follows text recognition: FirstActivity's page at index 1 opens SelectTakeImageActivity with
 * isForDocument false, a gallery pick is answered with a Uri from Gallery.pick, and then the
 * cropper and CropImageDisplay are passed through to ExtractTextActivity. That screen must show
 * the recognised text and then copy it, share it, and go back to the picker. image draws the text
 * in bold black on a white PNG. The second test covers an image without text and an intent without
 * an image.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.textscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.CropImageDisplay;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.FirstActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.Gallery;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.SelectTakeImageActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtractTextActivityTest {

    @Before
    public void runOcrAtOnce() {
        // Runs recognition inline, so the text is set once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void galleryImageTextIsShownCopiedSharedAndScanAgainOpensPicker() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = (RecyclerView) first.viewPager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_open).performClick();
        Intent selectIntent = shadowOf(first).getNextStartedActivity();
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(selectIntent.getBooleanExtra("isForDocument", true));
        SelectTakeImageActivity select = open(SelectTakeImageActivity.class, selectIntent);

        select.findViewById(R.id.ll_gallery).performClick();
        Intent pick = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The written image's Uri from Gallery.pick is what the pick result carries.
        Uri picked = Gallery.pick(image("hello.png", "HELLO SCANNER 2024"));
        // The Uri goes in the result's data, as a gallery app returns it; this makes the picker
        // start the cropper.
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropIntent = shadowOf(select).getNextStartedActivity();
        CropImageActivity crop = open(CropImageActivity.class, cropIntent);
        crop.findViewById(R.id.crop_image_menu_crop).performClick();
        shadowOf(select).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop result makes the picker open CropImageDisplay, whose OK button starts text
        // extraction.
        CropImageDisplay display = open(CropImageDisplay.class, shadowOf(select).getNextStartedActivity());
        display.findViewById(R.id.btn_ok).performClick();
        ExtractTextActivity extract = open(ExtractTextActivity.class, shadowOf(display).getNextStartedActivity());
        // Delivers the recognition result to the text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HELLO SCANNER 2024", text(extract));

        extract.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = extract.getSystemService(ClipboardManager.class);
        assertEquals("HELLO SCANNER 2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Registered only now, with a text/plain filter, so the share chooser has a receiver.
        ComponentName sharer = new ComponentName("org.example.share", "org.example.share.Share");
        shadowOf(extract.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(extract.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        extract.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(extract).getNextStartedActivity();
        // The share is a chooser wrapping an ACTION_SEND with the text in EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("HELLO SCANNER 2024", send.getStringExtra(Intent.EXTRA_TEXT));

        extract.findViewById(R.id.ll_scan).performClick();
        // Scan again reopens the picker in text mode and finishes this screen.
        Intent again = shadowOf(extract).getNextStartedActivity();
        assertEquals(SelectTakeImageActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(again.getBooleanExtra("isForDocument", true));
        assertTrue(extract.isFinishing());
    }

    @Test
    public void imageWithoutTextOrNoImageGivesTryAgain() throws Exception {
        // The file Uri goes straight into the imageURI extra, skipping the picker and cropper.
        Uri blank = Uri.fromFile(image("blank.png", ""));
        ExtractTextActivity extract = open(ExtractTextActivity.class, new Intent().putExtra("imageURI", blank));
        shadowOf(Looper.getMainLooper()).idle();
        // An image with no text leaves the view empty and shows the retry toast.
        assertEquals("", text(extract));
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());

        // Reset so the next toast check cannot pass on the first toast.
        ShadowToast.reset();
        // No imageURI extra at all gives the same empty text and toast.
        extract = open(ExtractTextActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(extract));
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume with the given intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textExtracted)).getText().toString();
    }

    /** A 900x200 white PNG on external storage with the text in large black letters. */
    private static File image(String name, String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(60);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Size 60 at baseline 120 sits inside the 200 px height; an empty string draws nothing,
        // giving a blank image.
        canvas.drawText(text, 40, 120, paint);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
