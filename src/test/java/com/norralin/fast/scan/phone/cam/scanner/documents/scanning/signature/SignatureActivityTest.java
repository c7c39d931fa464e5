/*
 * Drives SignatureActivity opened from FirstActivity's page at index 3: it draws four horizontal
 * strokes with different settings, renders the paint view to a bitmap and checks pixels at x =
 * 100, the middle of each stroke. stroke sends a down, two moves and an up from x = 50 to x = 150
 * at one y. Saving writes to Scanner/Signature and starts the cropper with request code 203, whose
 * result replaces the saved file; result code 204 gives a retry toast. Clear and back are checked
 * last.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.FirstActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    @Test
    public void strokesKeepTheirStyleClearEmptiesSaveIsCroppedAndBackFinishes() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.viewPager.setCurrentItem(3, false);
        idle();
        // ViewPager2's first child is its internal RecyclerView, which holds the page view
        // holders.
        RecyclerView pages = (RecyclerView) first.viewPager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_open).performClick();
        SignatureActivity sig = Robolectric.buildActivity(SignatureActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        View paint = sig.findViewById(R.id.paintView);

        // The first stroke at y = 30 uses the default style.
        stroke(paint, 30);
        sig.findViewById(R.id.ll_size).performClick();
        // Picks a new stroke size (thrity) that applies to the next stroke.
        ShadowDialog.getLatestDialog().findViewById(R.id.thrity).performClick();
        sig.findViewById(R.id.ll_pick_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> swatch = new ArrayList<>();
        // Finds the swatch by its content description, not by position.
        picker.getWindow().getDecorView().findViewsWithText(swatch, "colour 4", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatch.get(0).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        stroke(paint, 80);
        sig.findViewById(R.id.ll_blur).performClick();
        stroke(paint, 130);
        sig.findViewById(R.id.ll_emboss).performClick();
        stroke(paint, 180);

        Bitmap drawn = draw(paint);
        // first stroke: black, 10 wide
        assertEquals(Color.BLACK, drawn.getPixel(100, 30));
        // Twelve pixels below the first stroke is already white, which fits a stroke narrower than
        // 24.
        assertEquals(Color.WHITE, drawn.getPixel(100, 30 + 12));
        // colour 4 of the 12 offered hues (120 degrees) is green; size 30
        assertEquals(Color.GREEN, drawn.getPixel(100, 80));
        // Size 30 reaches 15 px from the centre line, so y + 12 is inside the stroke and y + 17
        // outside.
        assertEquals(Color.GREEN, drawn.getPixel(100, 80 + 12));
        assertEquals(Color.WHITE, drawn.getPixel(100, 80 + 17));
        // blur: a soft edge outside the stroke
        int blurred = Color.red(drawn.getPixel(100, 130 + 17));
        // Seventeen pixels out, a red channel between 50 and 230 is neither white (255) nor the
        // green stroke (0), so the edge is soft.
        assertTrue(blurred > 50 && blurred < 230);
        // emboss: the stroke is shaded
        assertTrue(Color.green(drawn.getPixel(100, 180 + 12)) < 200);

        File folder = new File(Environment.getExternalStorageDirectory(), "Scanner/Signature");
        sig.findViewById(R.id.ll_save).performClick();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("signature\\d+\\.jpg"));
        View layout = sig.findViewById(R.id.activity_main);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The JPEG matches activity_main's size, so the whole layout is captured, not only the
        // paint view.
        assertEquals(layout.getWidth(), jpeg.getWidth());
        assertEquals(layout.getHeight(), jpeg.getHeight());
        // A low red channel marks the black first stroke, allowing for JPEG drift.
        assertTrue(Color.red(jpeg.getPixel(100, 30)) < 60);

        // The save also started the cropper for a result with request code 203.
        IntentForResult cropStart = shadowOf(sig).getNextStartedActivityForResult();
        assertEquals(203, cropStart.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        crop.findViewById(R.id.crop_image_menu_crop).performClick();
        shadowOf(sig).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        File[] cropped = folder.listFiles();
        assertEquals(1, cropped.length);
        // After cropping, only one file is left, under a new signature name.
        assertNotEquals(saved[0].getName(), cropped[0].getName());
        assertTrue(cropped[0].getName().matches("signature\\d+\\.jpg"));

        sig.findViewById(R.id.ll_save).performClick();
        // Answering the crop request with result code 204 gives the retry toast.
        shadowOf(sig).receiveResult(shadowOf(sig).getNextStartedActivity(), 204, null);
        assertEquals("Please take picture again", ShadowToast.getTextOfLatestToast());

        sig.findViewById(R.id.ll_clear).performClick();
        drawn = draw(paint);
        // Clear wipes all four stroke rows back to white.
        for (int y : new int[]{30, 80, 130, 180}) {
            assertEquals(Color.WHITE, drawn.getPixel(100, y));
        }

        sig.onBackPressed();
        assertTrue(sig.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stroke(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 150, y, 0));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
