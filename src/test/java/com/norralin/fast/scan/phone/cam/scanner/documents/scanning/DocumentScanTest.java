/*
 * Runs the document scan end to end under Robolectric. A red picture on external storage is picked
 * through Gallery.pick, cropped in CropImageActivity, confirmed in CropImageDisplay, shown in
 * FilterApplyActivity, filtered to grey, and saved both as a JPEG and as a PDF under the "Scanner"
 * folder. A second test covers the camera permission and the handoff of the captured photo to the
 * cropper. Robolectric does not run started activities by itself, so each step reads the next
 * started intent from the previous activity's shadow and builds it, and results go back through
 * receiveResult. setUp makes AsyncTask work run inline.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.documnetScanner.FilterApplyActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {

    @Before
    public void setUp() {
        // Runnable::run executes AsyncTask work on the calling thread at execute time, so its
        // files and results already exist when the next assertion looks for them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void galleryPickIsCroppedFilteredAndSavedAsImageAndPdf() throws Exception {
        File scanner = new File(Environment.getExternalStorageDirectory(), "Scanner");
        File picture = new File(Environment.getExternalStorageDirectory(), "page.jpg");
        Bitmap page = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // The colour has red 200 and green 40; their difference of 160 passes the greater-than-100
        // check at the filter screen, while a grey image has red close to green.
        page.eraseColor(Color.rgb(200, 40, 40));
        try (OutputStream out = new FileOutputStream(picture)) {
            // Quality 100 keeps the decoded colour close to the drawn one, so the colour checks
            // have a wide margin.
            page.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.btn_open).performClick();
        SelectTakeImageActivity picker = open(first, SelectTakeImageActivity.class);
        picker.findViewById(R.id.ll_gallery).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick answers with the picture's media store item URI, the form the picker receives
        // from a real gallery.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.pick(picture)));
        crop(picker);

        Intent display = shadowOf(picker).getNextStartedActivity();
        Uri cropped = display.getParcelableExtra("imageURI");
        // The cropped image is handed on both as a URI extra and as its file path, and the two
        // must name the same file.
        assertEquals(cropped.getPath(), display.getStringExtra("imagePath"));
        assertTrue(display.getBooleanExtra("isForDocument", false));
        assertTrue(new File(cropped.getPath()).length() > 0);
        CropImageDisplay cancelled = Robolectric.buildActivity(CropImageDisplay.class, display).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        // A cancelled display leaves the picker open; only the result of the confirmed display at
        // the next step makes it finish.
        shadowOf(picker).receiveResult(display, shadowOf(cancelled).getResultCode(), null);
        assertFalse(picker.isFinishing());

        CropImageDisplay shown = Robolectric.buildActivity(CropImageDisplay.class, display).setup().get();
        shown.findViewById(R.id.btn_ok).performClick();
        FilterApplyActivity filter = open(shown, FilterApplyActivity.class);
        // The display's result is delivered after the filter screen has been opened from it, and
        // this result finishes the picker.
        shadowOf(picker).receiveResult(display, shadowOf(shown).getResultCode(), null);
        assertTrue(picker.isFinishing());

        ImageView view = filter.findViewById(R.id.img_view);
        // The image arrives asynchronously; the loop sleeps 10 ms and idles the main looper each
        // round, stopping as soon as a drawable is set or after 1000 rounds, about 10 seconds.
        for (int i = 0; i < 1000 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(Color.red(centre(view)) - Color.green(centre(view)) > 100);
        RecyclerView filters = filter.findViewById(R.id.horizontalRecyclerView);
        // Clicks the thumbnail at adapter position 1; the test expects it to turn the image grey,
        // with red and green within 2 of each other.
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.red(centre(view)), Color.green(centre(view)), 2);

        // Saving as an image writes exactly one docScanner<digits>.jpg into Scanner/Document
        // Scanner.
        File jpeg = save(filter, R.id.ll_save_as_image, new File(scanner, "Document Scanner"), "docScanner");
        Bitmap saved = BitmapFactory.decodeFile(jpeg.getPath());
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // JPEG rounding gets a tolerance of 8, and red below 150 shows that the saved image is the
        // filtered one rather than the original red of 200.
        assertEquals(Color.red(pixel), Color.green(pixel), 8);
        assertTrue(Color.red(pixel) < 150);
        // The file is deleted so that the PDF save leaves exactly one file in the folder, as save
        // requires.
        jpeg.delete();

        // The PDF choice also writes a JPEG into Document Scanner, which is returned here, and it
        // writes pdf<digits>.pdf into Scanner/PDF.
        jpeg = save(filter, R.id.ll_save_as_pdf, new File(scanner, "Document Scanner"), "docScanner");
        File pdf = new File(scanner, "PDF").listFiles()[0];
        assertTrue(pdf.getName().matches("pdf\\d+\\.pdf"));
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(1, reader.getNumberOfPages());
        PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // Reads the first image resource of page 1; its width must equal the JPEG's pixel width,
        // so the page embeds that image unscaled.
        PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next()));
        assertEquals(PdfName.IMAGE, image.getAsName(PdfName.SUBTYPE));
        assertEquals(BitmapFactory.decodeFile(jpeg.getPath()).getWidth(), image.getAsNumber(PdfName.WIDTH).intValue());

        // Retake reopens the picker in document mode and finishes the filter screen.
        shadowOf(filter).clickMenuItem(R.id.reTake);
        Intent retake = shadowOf(filter).getNextStartedActivity();
        assertEquals(SelectTakeImageActivity.class.getName(), retake.getComponent().getClassName());
        assertTrue(retake.getBooleanExtra("isForDocument", false));
        assertTrue(filter.isFinishing());

        // Without an imagePath extra, the filter screen finishes at once and shows the "Try Again"
        // toast.
        assertTrue(Robolectric.buildActivity(FilterApplyActivity.class).setup().get().isFinishing());
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check see only the toast raised for a path to a file
        // that does not exist.
        ShadowToast.reset();
        Intent gone = new Intent().putExtra("imagePath", new File(scanner, "gone.jpg").getPath());
        assertTrue(Robolectric.buildActivity(FilterApplyActivity.class, gone).setup().get().isFinishing());
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraNeedsPermissionAndItsPhotoGoesToTheCropper() throws Exception {
        SelectTakeImageActivity picker = Robolectric.buildActivity(SelectTakeImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectTakeImageActivity.class).putExtra("isForDocument", true)).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        // A denial with a rationale must produce a toast containing "needed", and one without a
        // rationale a toast containing "denied"; neither case may start an activity.
        for (boolean rationale : new boolean[]{true, false}) {
            picker.findViewById(R.id.ll_camera).performClick();
            assertArrayEquals(camera, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
            // Clears earlier started intents so that the null check below sees only what the
            // denied result starts.
            shadowOf(picker).clearNextStartedActivities();
            shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], rationale);
            // -1 is the PERMISSION_DENIED value.
            picker.onRequestPermissionsResult(shadowOf(picker).getLastRequestedPermission().requestCode, camera, new int[]{-1});
            assertTrue(ShadowToast.getTextOfLatestToast().contains(rationale ? "needed" : "denied"));
            assertNull(shadowOf(picker).getNextStartedActivity());
        }

        // Once CAMERA is granted on the application, the click starts the capture intent directly
        // without making a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        picker.findViewById(R.id.ll_camera).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is served under the "<package>.provider" authority, and the test writes
        // a JPEG into it through the content resolver, as a camera app would.
        assertEquals(picker.getPackageName() + ".provider", output.getAuthority());
        try (OutputStream out = picker.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data, so the cropper's source must come from the output
        // URI that the picker kept.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropper = shadowOf(picker).getNextStartedActivity();
        assertEquals(output, cropper.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        // The cropper must stay open with that source, which shows that it can read the photo.
        assertFalse(Robolectric.buildActivity(CropImageActivity.class, cropper).setup().get().isFinishing());
    }

    /**
     * Fails if the next started intent targets another class, and throws if nothing was started;
     * otherwise it builds and resumes the target with that intent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Presses the crop menu item and delivers the cropper's result code and intent to the caller
     * as its activity result.
     */
    private static void crop(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        crop.findViewById(R.id.crop_image_menu_crop).performClick();
        shadowOf(caller).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Reads the middle pixel, at width/2 and height/2; the drawable must be a BitmapDrawable or
     * the cast fails.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the save dialog from the action bar, picks the choice and returns the one file written. */
    private static File save(FilterApplyActivity filter, int choice, File folder, String prefix) {
        // The folder must hold exactly one file whose name is prefix, digits and ".jpg" after the
        // click, so earlier files in it break the count.
        shadowOf(filter).clickMenuItem(R.id.save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches(prefix + "\\d+\\.jpg"));
        return files[0];
    }
}
