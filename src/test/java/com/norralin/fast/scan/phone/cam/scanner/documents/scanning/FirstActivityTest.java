/*
 * Checks the app's entry points as a launcher sees them. The "Scanner" entry opens FirstActivity,
 * whose six pager pages show feature titles and whose open buttons start the feature activities
 * with the expected extras. The "My Files" entry opens FoldersMenuActivity. The second test
 * follows the barcode and QR hubs in GenerateScanCode to the scanner, the barcode generator and
 * each of the nine QR forms. Helpers read started intents from the activity shadow instead of
 * running them.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.CameraScanner;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.GenerateScanCode;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode.GenerateBarCodeActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.QRCategoriesActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.*;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.gallery.FoldersMenuActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.idcard.IdCardScanner;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.signature.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    /**
     * Maps each launcher activity's label to its class name and returns the main intent aimed at
     * the one labelled label. With duplicate labels the last one wins, and an unknown label gives
     * a null class name.
     */
    private Intent launcher(String label) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Map<String, String> entries = new HashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            entries.put(info.loadLabel(pm).toString(), info.activityInfo.name);
        }
        return main.setClassName(main.getPackage(), entries.get(label));
    }

    /** Clicks the open button of the page the pager shows at position and returns what it started. */
    private Intent openShownPage(FirstActivity first, int position) {
        // The pager's first child is the RecyclerView holding its pages, and a page's view holder
        // exists only once that position has been laid out.
        RecyclerView pages = (RecyclerView) first.viewPager.getChildAt(0);
        View page = pages.findViewHolderForAdapterPosition(position).itemView;
        // Guards that the click goes to the page actually shown, not merely to one that happens to
        // be laid out.
        assertEquals(position, first.viewPager.getCurrentItem());
        page.findViewById(R.id.btn_open).performClick();
        return shadowOf(first).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launcherShowsSixPagesThatOpenTheirFeatures() {
        Intent intent = launcher("Scanner");
        assertEquals(FirstActivity.class.getName(), intent.getComponent().getClassName());
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        // The banner view must stay GONE when the activity starts from the launcher.
        assertEquals(View.GONE, first.findViewById(R.id.adaptive_banner).getVisibility());
        assertEquals(6, first.viewPager.getAdapter().getItemCount());

        String[] titles = {"Document Scanner", "Text Scanner", "ID Card", "Signature", "Barcode", "QR Code"};
        Class<?>[] targets = {SelectTakeImageActivity.class, SelectTakeImageActivity.class, IdCardScanner.class,
                SignatureActivity.class, GenerateScanCode.class, GenerateScanCode.class};
        Intent[] started = new Intent[6];
        for (int i = 0; i < 6; i++) {
            // Idling the main looper lets the page change and layout finish, so the view holder at
            // i exists.
            first.viewPager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView pages = (RecyclerView) first.viewPager.getChildAt(0);
            TextView title = pages.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_feature_title);
            assertEquals(titles[i], title.getText().toString());
            started[i] = openShownPage(first, i);
            assertOpens(targets[i], started[i]);
        }
        // Pages 0 and 1 open the same activity and differ only in isForDocument; each default is
        // the opposite of the expected value, so a missing extra fails.
        assertTrue(started[0].getBooleanExtra("isForDocument", false));
        assertFalse(started[1].getBooleanExtra("isForDocument", true));
        // Pages 4 and 5 both open GenerateScanCode, told apart by isForBarCode and checked in the
        // same way.
        assertTrue(started[4].getBooleanExtra("isForBarCode", false));
        assertFalse(started[5].getBooleanExtra("isForBarCode", true));

        // The second launcher entry, "My Files"; back leaves it through AdManager.
        intent = launcher("My Files");
        assertEquals(FoldersMenuActivity.class.getName(), intent.getComponent().getClassName());
        FoldersMenuActivity files = Robolectric.buildActivity(FoldersMenuActivity.class, intent).setup().get();
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void codeHubsRouteToScannerBarcodeMakerAndQrForms() {
        Intent[] hubs = new Intent[2];
        for (int i = 0; i < 2; i++) {
            // The viewPagerPosition extra makes FirstActivity start on page 4 or 5, which
            // openShownPage confirms through getCurrentItem.
            Intent intent = launcher("Scanner").putExtra("viewPagerPosition", 4 + i);
            FirstActivity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            hubs[i] = openShownPage(first, 4 + i);
        }
        GenerateScanCode barcodeHub = Robolectric.buildActivity(GenerateScanCode.class, hubs[0]).setup().get();
        Intent scan = click(barcodeHub, R.id.ll_scan);
        assertOpens(CameraScanner.class, scan);
        // The scanner must be started with isForResult present and false; the default of true
        // catches a missing extra.
        assertFalse(scan.getBooleanExtra("isForResult", true));
        assertOpens(GenerateBarCodeActivity.class, click(barcodeHub, R.id.ll_generate));

        GenerateScanCode qrHub = Robolectric.buildActivity(GenerateScanCode.class, hubs[1]).setup().get();
        Intent categories = click(qrHub, R.id.ll_generate);
        assertOpens(QRCategoriesActivity.class, categories);

        QRCategoriesActivity menu = Robolectric.buildActivity(QRCategoriesActivity.class, categories).setup().get();
        // tiles and forms are paired by index, so both arrays must keep the same length and order.
        int[] tiles = {R.id.ll_url, R.id.ll_text, R.id.ll_wifi, R.id.ll_contact, R.id.ll_event,
                R.id.ll_message, R.id.ll_telephone, R.id.ll_location, R.id.ll_email};
        Class<?>[] forms = {UrlActivity.class, TextActivity.class, WifiActivity.class, ContactActivity.class,
                EventActivity.class, MessageActivity.class, TelephoneActivity.class, LocationActivity.class,
                EmailActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertOpens(forms[i], click(menu, tiles[i]));
        }
    }
}
