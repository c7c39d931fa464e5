/*
 * Drives the "My Files" screens from FoldersMenuActivity under Robolectric, following each started
 * Intent into the next activity with next and handing results back with giveResult. setUp answers
 * media-store queries from a stub provider, runs AsyncTask work inline, and registers an activity
 * that accepts ACTION_SEND of any type so share choosers resolve. Tests put JPEGs on external
 * storage through image, whose shared time counter makes each file two seconds newer than the one
 * before, so newest-first orderings can be predicted. The list helpers force a fixed 1080x4000
 * layout on a RecyclerView before reading view holders, because an unlaid list has none to click.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;

import app.scanner.stubs.MediaStoreImageProvider;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** "My Files": the folders, viewing, sharing and deleting images and PDFs, adding photos from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {
    /**
     * Shared by every image call in one test, and reset per test because JUnit makes a new
     * instance for each. Each call adds 2000 ms before stamping, so the first file gets start + 2
     * s and the seventh start + 14 s, all still before the current time.
     */
    private long time = System.currentTimeMillis() - 600_000;

    @Before
    public void setUp() throws Exception {
        // Registers MediaStoreImageProvider under the "media" authority, so the app's media-store
        // queries are answered by this stub instead of the real store.
        Robolectric.setupContentProvider(MediaStoreImageProvider.class, "media");
        // AsyncTask bodies then run synchronously on the caller, so background loading has
        // finished when a click returns; main-looper callbacks still need an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // an app that takes shares
        ComponentName sharer = new ComponentName("some.share.app", "some.share.app.Share");
        // Matches ACTION_SEND with any MIME type in the default category, so both image and PDF
        // shares find a receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        // The activity must be known to the package manager before a filter can be attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sharer, filter);
    }

    @Test
    public void addPhotosToAFolderThenViewShareAndDeleteOne() throws Exception {
        // Call order sets the timestamps: s3 is the newest screenshot, and anim.gif is written
        // last of all.
        image("DCIM/Camera", "c1.jpg");
        image("DCIM/Camera", "c2.jpg");
        File s1 = image("Pictures/Screenshots", "s1.jpg");
        File s2 = image("Pictures/Screenshots", "s2.jpg");
        File s3 = image("Pictures/Screenshots", "s3.jpg");
        // Read before the move, because the viewer is later expected to show a file with this same
        // time, so moving into the folder must keep the modification time.
        long newest = s3.lastModified();
        // The counts asserted below (5 in All Photos, 2 in Camera) leave this GIF out.
        image("DCIM/Camera", "anim.gif");

        Activity menu = openMyFiles();
        menu.findViewById(R.id.layout_document).performClick();
        Activity folder = next(menu);
        // A visible tvMessage is the empty-folder state before anything is added.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.tvMessage).getVisibility());

        folder.findViewById(R.id.addPhotos).performClick();
        Activity gallery = next(folder);
        assertEquals(Arrays.asList("All Photos 5", "Screenshots 3", "Camera 2"), bucketRows(gallery));

        // Row 1 is the Screenshots bucket, per the order asserted above.
        item(gallery, R.id.rvItems, 1).performClick();
        Activity bucket = next(gallery);
        // Positions 0 and 1 turn out to be s3 and s2, which are the two newest, so the bucket
        // lists newest first.
        item(bucket, R.id.rvItems, 0).performClick();
        item(bucket, R.id.rvItems, 1).performClick();
        bucket.findViewById(R.id.btnDone).performClick();
        // Results are relayed one hop at a time, bucket to gallery and then gallery to folder;
        // reversing these calls would give the folder nothing to act on.
        giveResult(bucket, gallery);
        giveResult(gallery, folder);

        // both picked images moved into the folder and listed, newest first
        assertFalse(s3.exists());
        assertFalse(s2.exists());
        assertTrue(s1.exists());
        assertEquals(View.GONE, folder.findViewById(R.id.tvMessage).getVisibility());
        // Only the two picked images are listed; s1 stays in Screenshots.
        assertEquals(2, count(folder, R.id.recyclerView));
        item(folder, R.id.recyclerView, 0).performClick();
        // Row 0 opens the viewer, and imageFile is the file it shows.
        ShowGalleryImage viewer = (ShowGalleryImage) next(folder);
        File shown = viewer.imageFile;
        assertEquals(newest, shown.lastModified());

        viewer.findViewById(R.id.ll_share).performClick();
        // The share is wrapped in a chooser, and EXTRA_INTENT holds the real ACTION_SEND.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream Uri ends with the file name, which ties the share to the shown file.
        assertEquals(shown.getName(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment());

        viewer.findViewById(R.id.delete).performClick();
        // Delete only asks at first: the file must still exist until the positive button is
        // pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(shown.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the confirm click before checking that the file is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.exists());
        // The viewer has finished after deleting; its result makes the folder drop to one row.
        giveResult(viewer, folder);
        assertEquals(1, count(folder, R.id.recyclerView));
    }

    @Test
    public void selectionStopsAtTenAndBackClearsIt() throws Exception {
        // Eleven images, one more than the selection limit.
        for (int i = 0; i < 11; i++) {
            image("DCIM/Camera", i + ".jpg");
        }
        // Opens the bucket screen directly with these extras instead of going through the gallery;
        // with this id every one of the 11 images is listed.
        ShowBucketImagesActivity bucket = Robolectric.buildActivity(ShowBucketImagesActivity.class,
                new Intent().putExtra("BucketId", "!1@2").putExtra("BucketName", "All Photos")).setup().get();
        // Lets the loaded list reach the adapter before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, count(bucket, R.id.rvItems));

        for (int i = 0; i < 11; i++) {
            item(bucket, R.id.rvItems, i).performClick();
        }
        // The eleventh click is refused with a toast, so the count stays at 10.
        assertEquals("Cannot select more than 10 images.", ShadowToast.getTextOfLatestToast());
        assertEquals("(10/10) selected", text(bucket, R.id.tvTitle));
        assertFalse(bucket.images.get(10).selected);

        // Deselecting one frees a slot, so the same eleventh image is then accepted.
        item(bucket, R.id.rvItems, 0).performClick();
        assertEquals("(9/10) selected", text(bucket, R.id.tvTitle));
        item(bucket, R.id.rvItems, 10).performClick();
        assertEquals("(10/10) selected", text(bucket, R.id.tvTitle));

        // back with a selection only clears it
        bucket.onBackPressed();
        // Back with a selection keeps the screen open, resets the title and hides Done.
        assertEquals("Tap picture to select", text(bucket, R.id.tvTitle));
        assertEquals(View.GONE, bucket.findViewById(R.id.btnDone).getVisibility());
        assertFalse(bucket.isFinishing());
        for (int i = 0; i < 11; i++) {
            assertFalse(bucket.images.get(i).selected);
        }

        // taking back the only selected image leaves selection mode
        item(bucket, R.id.rvItems, 3).performClick();
        assertEquals(View.VISIBLE, bucket.findViewById(R.id.btnDone).getVisibility());
        item(bucket, R.id.rvItems, 3).performClick();
        // Leaving selection by deselecting shows "Select Images", not the "Tap picture to select"
        // title that back gives.
        assertEquals("Select Images", text(bucket, R.id.tvTitle));
        assertEquals(View.GONE, bucket.findViewById(R.id.btnDone).getVisibility());

        // With nothing selected, back finishes the screen.
        bucket.onBackPressed();
        assertTrue(bucket.isFinishing());
    }

    @Test
    public void tilesOpenTheirFoldersAndPdfsCanBeOpenedSharedAndDeleted() throws Exception {
        Activity menu = openMyFiles();
        // tiles and titles are parallel arrays: tiles[i] must open a folder titled titles[i].
        int[] tiles = {R.id.layout_document, R.id.layout_id_card, R.id.layout_signature,
                R.id.layout_pdf, R.id.layout_barcode, R.id.layout_qr};
        String[] titles = {"Document", "ID Card", "Signature", "PDF", "Barcode", "QR Code"};
        for (int i = 0; i < tiles.length; i++) {
            menu.findViewById(tiles[i]).performClick();
            Activity folder = next(menu);
            assertEquals(titles[i], text(folder, R.id.TvTitle));
            // titles[i] is the assertion message, so a failure names the tile. Every folder starts
            // empty.
            assertEquals(titles[i], View.VISIBLE, folder.findViewById(R.id.tvMessage).getVisibility());
        }

        // There is no mkdirs here: the writes below rely on Scanner/PDF existing once the PDF tile
        // has been opened in the loop above.
        File pdfDir = new File(Environment.getExternalStorageDirectory(), "Scanner/PDF");
        for (String name : new String[]{"one.pdf", "two.pdf"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pdfDir, name))) {
                // Only a header line; the test just lists, opens by intent, shares and deletes
                // these files.
                out.write("%PDF-1.4\n".getBytes());
            }
        }
        // Reopened after the files exist, so the list loads them.
        menu.findViewById(R.id.layout_pdf).performClick();
        OpenPdfFolderActivity pdfs = (OpenPdfFolderActivity) next(menu);
        assertEquals(View.GONE, pdfs.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(2, count(pdfs, R.id.recyclerView));

        // Tapping a row shows an action dialog whose buttons are reached through dialogView; each
        // action below starts from a fresh tap on row 0.
        item(pdfs, R.id.recyclerView, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pdfs.dialogView.findViewById(R.id.ll_open).performClick();
        Intent open = shadowOf(pdfs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer intent carries the PDF MIME type, and its data Uri names the file.
        assertEquals("application/pdf", open.getType());

        item(pdfs, R.id.recyclerView, 0).performClick();
        pdfs.dialogView.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(pdfs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // The share streams the same Uri that open viewed.
        assertEquals(open.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        item(pdfs, R.id.recyclerView, 0).performClick();
        pdfs.dialogView.findViewById(R.id.ll_delete).performClick();
        // The deleted file is the one named by that Uri. One of the two PDFs is left, and the list
        // shrinks without being reopened.
        assertFalse(new File(pdfDir, open.getData().getLastPathSegment()).exists());
        assertEquals(1, pdfDir.list().length);
        assertEquals(1, count(pdfs, R.id.recyclerView));
    }

    /** Writes a small JPEG, each one newer than the last by 2 s (the media store counts seconds). */
    private File image(String dir, String name) throws Exception {
        // dir is relative to the external storage root; mkdirs creates nested folders such as
        // "Pictures/Screenshots".
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 8x8 bitmap is enough for a valid JPEG that the media store and decoders
            // accept.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time += 2000);
        return file;
    }

    private static Activity openMyFiles() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FoldersMenuActivity.class);
        // setup runs create, start and resume, so the menu is ready to click.
        return Robolectric.buildActivity(FoldersMenuActivity.class, launcher).setup().get();
    }

    /** Opens the screen that activity started last. */
    private static Activity next(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The class comes from the intent's explicit component, so the test needs no advance
        // knowledge of which screen opens.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, intent).setup().get();
        // Flushes posted work such as delivering loaded lists before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Hands the result of a finished screen back to the one that started it. */
    private static void giveResult(Activity from, Activity to) {
        // Guards that the screen really finished itself before its result is relayed.
        assertTrue(from.isFinishing());
        // receiveResult finds the request code by matching the intent that started the screen, so
        // from.getIntent() must be that same started intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Exact specs give every row room; at 4000 px tall, row 10 of 11 still gets a view holder
        // instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View item(Activity activity, int id, int position) {
        // Returns null, and so throws here, if that position is not laid out.
        return laidOut(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int id) {
        // Counts from the adapter, so rows outside the visible area still count.
        return laidOut(activity, id).getAdapter().getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> bucketRows(Activity gallery) {
        List<String> rows = new ArrayList<>();
        // The count is read again each pass, which lays the list out again before every row is
        // fetched.
        for (int i = 0; i < count(gallery, R.id.rvItems); i++) {
            View row = item(gallery, R.id.rvItems, i);
            // Joins title and size with one space to give strings such as "Camera 2".
            rows.add(((TextView) row.findViewById(R.id.tvBucketTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvBucketSize)).getText());
        }
        return rows;
    }
}
