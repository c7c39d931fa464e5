/*
 * Drives the barcode generator screen the way a user reaches it, through FirstActivity page 4 and
 * the GenerateScanCode hub, under Robolectric. setUp runs AsyncTask work inline and registers an
 * activity that accepts image SEND and VIEW intents, so share and open taps have somewhere to go.
 * The helpers type a value and tap, drain the main looper, read the next started intent, and list
 * or decode the files in the save folder with ZXing. The single test runs in a fixed order because
 * each step relies on the files and state the one before it left.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.FirstActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.GenerateScanCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GenerateBarCodeActivityTest {
    /**
     * Saved barcodes are expected here; the last part of the test swaps this directory for a plain
     * file of the same name.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Scanner/Barcode");
    /**
     * Rebuilt by setUp for every test, so no screen state carries over between tests.
     */
    private GenerateBarCodeActivity maker;

    @Before
    public void setUp() throws Exception {
        // GenerateTask encodes on the calling thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Something that takes shares and shows images, as a device has.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only the intent filters added below matter: they let the share chooser and the view
        // intent resolve to an activity.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Main");
        pm.addActivityIfNotPresent(viewer);
        // CATEGORY_DEFAULT is required for an implicit startActivity intent to match a filter.
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_VIEW}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(viewer, filter);
        }

        // From the barcode hub: FirstActivity page 4, then Generate.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Idling lays out the pager first; without it, findViewHolderForAdapterPosition(4) can
        // return null.
        first.viewPager.setCurrentItem(4);
        idle();
        ((RecyclerView) first.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(4)
                .itemView.findViewById(R.id.btn_open).performClick();
        // Each screen is built from the intent the previous one started, so it receives the same
        // extras a real launch would carry.
        GenerateScanCode hub = Robolectric.buildActivity(GenerateScanCode.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.ll_generate).performClick();
        maker = Robolectric.buildActivity(GenerateBarCodeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs every task posted to the main looper, including the AsyncTask result that updates the
     * image and buttons.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void generate(String value) {
        ((EditText) maker.findViewById(R.id.et_barcode)).setText(value);
        maker.findViewById(R.id.ll_generate).performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this tap
     * started, or null when the tap started nothing.
     */
    private Intent click(int id) {
        maker.findViewById(id).performClick();
        idle();
        return shadowOf(maker).getNextStartedActivity();
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory; an empty array
     * keeps length checks at 0.
     */
    private File[] saved() {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Builds the content URI the screen is expected to hand out, using the authority packageName +
     * ".provider".
     */
    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(maker, maker.getPackageName() + ".provider", file);
    }

    /**
     * MultiFormatReader tries every format, so the later format check really confirms CODE_128. It
     * throws if no barcode is found.
     */
    private static Result decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    @Test
    public void makesSavesSharesAndOpensACode128Barcode() throws Exception {
        // Input that is only spaces counts as empty: both taps start nothing and no file is
        // written.
        generate("   ");
        assertEquals("Enter Value First", ShadowToast.getTextOfLatestToast());
        assertNull(click(R.id.ll_save));
        assertNull(click(R.id.ll_share));
        assertEquals(0, saved().length);

        // The padding is expected to be trimmed before encoding, so the decoded text has no spaces
        // at either end.
        generate("  Scan 128-ok  ");
        ImageView image = maker.findViewById(R.id.iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        Result shown = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("Scan 128-ok", shown.getText());
        assertEquals(BarcodeFormat.CODE_128, shown.getBarcodeFormat());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.ll_save).getVisibility());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.ll_share).getVisibility());

        // Save starts no activity but writes exactly one barCode<digits>.jpg that still decodes to
        // the value.
        assertNull(click(R.id.ll_save));
        File file = saved()[0];
        assertEquals(1, saved().length);
        assertTrue(file.getName().matches("barCode\\d+\\.jpg"));
        assertEquals("Scan 128-ok", decode(BitmapFactory.decodeFile(file.getPath())).getText());

        // Tapping the image opens the saved file through its FileProvider URI rather than a file
        // path.
        Intent view = click(R.id.iv);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uriOf(file), view.getData());
        assertEquals("image/*", view.getType());

        // A new barcode has not been saved yet: share saves it once, then offers that file.
        assertTrue(file.delete());
        generate("Scan 128-ok");
        for (int tap = 0; tap < 2; tap++) {
            Intent chooser = click(R.id.ll_share);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(1, saved().length);
            assertEquals(uriOf(saved()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // A value CODE_128 cannot hold leaves nothing to save or share.
        generate("日本");
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, maker.findViewById(R.id.ll_save).getVisibility());
        assertEquals(View.GONE, maker.findViewById(R.id.ll_share).getVisibility());

        // A folder that cannot be written: nothing is shared or opened.
        for (File saved : saved()) assertTrue(saved.delete());
        assertTrue(folder.delete() && folder.createNewFile());
        // Clears the earlier "Try Again" so the next assert proves the failed share raised its own
        // toast.
        ShadowToast.reset();
        generate("Scan 128-ok");
        assertNull(click(R.id.ll_share));
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(click(R.id.iv));

        // Back from this screen is expected to finish it.
        maker.onBackPressed();
        assertTrue(maker.isFinishing());
    }
}
