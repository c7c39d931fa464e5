/*
 * Drives CameraScanner with synthetic NV21 preview frames built from ZXing matrices, then checks
 * what ResultBarcodeActivity shows and starts for each code type. It covers the title, icon, text,
 * view, add, copy, share and rescan actions, and picking a code from the gallery. The helpers
 * chain: qr or ean builds a matrix, feed paints it into a preview frame, scan returns the intent
 * the scanner starts, show builds the result screen, and view or add click an action and return
 * what it starts. image writes a matrix as a picture for pickAndCrop, which takes the gallery and
 * crop path.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.FirstActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.Gallery;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode.ResultBarcodeActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScannerTest {
    /**
     * A WPA network named Home with a password; its result text lists network, password and type
     * on three lines.
     */
    static final String WIFI = "WIFI:T:WPA;S:Home;P:pw;;";

    @Test
    public void scanningWifiCodeFromTheQrHubOpensItsResult() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Jumping without animation means that one idle lays out page 5.
        first.viewPager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = (RecyclerView) first.viewPager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btn_open).performClick();
        GenerateScanCode hub = follow(first, GenerateScanCode.class);
        hub.findViewById(R.id.ll_scan).performClick();
        CameraScanner scanner = follow(hub, CameraScanner.class);

        feed(scanner, qr("")); // a frame with no code is skipped
        assertNull(shadowOf(scanner).getNextStartedActivity());
        feed(scanner, qr(WIFI));
        ResultBarcodeActivity result = follow(scanner, ResultBarcodeActivity.class);
        // Outside for-result mode, the scanner starts the result screen and then finishes.
        assertTrue(scanner.isFinishing());
        assertEquals("Wi-Fi", text(result, R.id.main_tv));
        assertEquals("Network: Home\nPassword: pw\nType: WPA", text(result, R.id.etResult));
    }

    @Test
    public void eachCodeTypeGetsItsTitleIconAndViewLabel() throws Exception {
        // Each row holds the matrix, the expected BarcodeFormat extra, the icon resource, the
        // title and the label of the view button; plain text and geo codes both get "Web Search".
        Object[][] cases = {
                {qr("http://example.com"), "URI", R.drawable.search_web_icon, "Web Link", "Open"},
                {qr("mailto:a@b.com?subject=Hi&body=Yo"), "EMAIL_ADDRESS", R.drawable.email, "Email", "Send Email"},
                {qr("tel:555"), "TEL", R.drawable.phone, "Phone", "Call"},
                {qr("SMSTO:555:hi"), "SMS", R.drawable.message, "SMS", "Send SMS"},
                {qr(VCARD), "ADDRESSBOOK", R.drawable.contact, "Contact", "Add Contact"},
                {ean("5901234123457"), "PRODUCT", R.drawable.btn_barcode, "Product", "Product Search"},
                {qr("hello world"), "TEXT", R.drawable.text, "Text", "Web Search"},
                {qr("geo:1,2"), "GEO", R.drawable.btn_qrcode, "GEO", "Web Search"},
        };
        for (Object[] c : cases) {
            Intent scan = scan((BitMatrix) c[0]);
            assertEquals(c[1], scan.getStringExtra("BarcodeFormat"));
            // The message names the type, so a failure points to its row.
            assertEquals(c[1] + " icon", c[2], scan.getIntExtra("Icon", -1));
            ResultBarcodeActivity result = show(scan);
            assertEquals(c[3], text(result, R.id.main_tv));
            assertEquals(c[4], text(result, R.id.tv_view));
        }
    }

    @Test
    public void rescanForResultReturnsTheScanAndUpdatesTheScreen() throws Exception {
        ResultBarcodeActivity result = show(scan(qr("hello world")));
        result.findViewById(R.id.ll_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
        // The rescan is started for a result with request code 11, and the scanner is built from
        // that same intent.
        assertEquals(11, started.requestCode);
        CameraScanner scanner = Robolectric.buildActivity(CameraScanner.class, started.intent).setup().get();
        feed(scanner, qr(WIFI));
        assertTrue(scanner.isFinishing());
        // Started for a result, the scanner returns RESULT_OK and finishes instead of opening a
        // result screen.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent back = shadowOf(scanner).getResultIntent();
        Intent plain = scan(qr(WIFI));
        // The returned extras must equal those a plain scan starts the result screen with, so both
        // paths fill the screen the same way.
        for (String key : new String[]{"Result", "Result1", "Result2", "Result3", "BarcodeFormat"}) {
            assertEquals(key, plain.getStringExtra(key), back.getStringExtra(key));
        }
        assertEquals(R.drawable.wifi, back.getIntExtra("Icon", 0));
        // Delivering the result updates the existing screen in place rather than opening a new
        // one.
        shadowOf(result).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertEquals("Wi-Fi", text(result, R.id.main_tv));
        assertEquals("Network: Home\nPassword: pw\nType: WPA", text(result, R.id.etResult));
    }

    @Test
    public void copyAndShareUseTheShownText() throws Exception {
        ResultBarcodeActivity result = show(scan(qr(WIFI)));
        result.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = result.getSystemService(ClipboardManager.class);
        assertEquals("Network: Home\nPassword: pw\nType: WPA", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ComponentName sharer = new ComponentName("other.app", "other.app.Share");
        // Registers an activity that handles ACTION_SEND for text/plain, so the share click can
        // start a chooser whose EXTRA_INTENT is the send intent.
        shadowOf(result.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(result.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        result.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Network: Home\nPassword: pw\nType: WPA", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void viewActionStartsTheIntentOfEachType() throws Exception {
        // Plain text and product numbers become a web search whose query joins words with '+',
        // while a link is opened as is.
        assertViewData(qr("hello world"), Intent.ACTION_VIEW, "http://www.google.com/#q=hello+world");
        assertViewData(ean("5901234123457"), Intent.ACTION_VIEW, "http://www.google.com/#q=5901234123457");
        assertViewData(qr("http://example.com/a"), Intent.ACTION_VIEW, "http://example.com/a");
        assertViewData(qr("tel:555"), Intent.ACTION_DIAL, "tel:555");
        // The SMS code's scheme comes out in lower case with the number as data, and the message
        // goes in sms_body.
        assertEquals("hi", assertViewData(qr("SMSTO:555:hi"), Intent.ACTION_SENDTO, "smsto:555").getStringExtra("sms_body"));

        // Email goes through a chooser; the inner SENDTO intent has bare mailto data, and the
        // address, subject and body travel as extras.
        Intent chooser = view(qr("mailto:a@b.com?subject=Hi&body=Yo"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"a@b.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Yo", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The vCard's N field lists family name then given name, and the contact intent gets them
        // as "John Doe".
        Intent contact = view(qr(VCARD));
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("John Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("555", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("j@d.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // a missing subject, body or e-mail address is left empty
        Intent bare = view(qr("mailto:a@b.com")).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", bare.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", bare.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", view(qr(NO_EMAIL)).getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // A Wi-Fi code starts no activity; it shows a toast and adds a network to WifiManager.
        assertNull(view(qr(WIFI)));
        assertEquals("Request to WIFI Connection", ShadowToast.getTextOfLatestToast());
        // the key follows the encryption type
        assertNull(view(qr("WIFI:T:nopass;S:Cafe;;")));
        assertNull(view(qr("WIFI:T:WEP;S:Old;P:abcde;;")));
        // Networks are listed in the order of the three views: WPA, open, WEP. Keys are stored in
        // quotes, an open network gets KeyMgmt NONE and no pre-shared key, and the WEP key goes in
        // wepKeys[0].
        List<WifiConfiguration> added = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).getConfiguredNetworks();
        assertEquals("\"pw\"", added.get(0).preSharedKey);
        assertNull(added.get(1).preSharedKey);
        assertTrue(added.get(1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("\"abcde\"", added.get(2).wepKeys[0]);
        assertNull(added.get(2).preSharedKey);
    }

    @Test
    public void addActionStartsTheIntentOfEachType() throws Exception {
        // The add action puts an email or phone number into a new contact, and so does an SMS
        // code's number, while a vCard instead dials its number.
        assertEquals("a@b.com", add(qr("mailto:a@b.com")).getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("555", add(qr("tel:555")).getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Intent sms = add(qr("SMSTO:777:hi"));
        assertEquals(ContactsContract.Intents.Insert.ACTION, sms.getAction());
        assertEquals("777", sms.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        Intent dial = add(qr(VCARD));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());
        // Plain text has no add action, so its layout stays hidden.
        assertEquals(View.GONE, show(scan(qr("hello world"))).findViewById(R.id.layout_add).getVisibility());
    }

    @Test
    public void scanFromPickedAndCroppedImage() throws Exception {
        ResultBarcodeActivity result = show(scan(qr("hello world")));
        // A picked and cropped image replaces the shown result with the code decoded from it.
        pickAndCrop(result, image(qr(WIFI)));
        assertEquals("Wi-Fi", text(result, R.id.main_tv));
        assertEquals("Network: Home\nPassword: pw\nType: WPA", text(result, R.id.etResult));

        // A blank image leaves the previous result on screen and only shows the "No QR & Barcode
        // detected" toast.
        pickAndCrop(result, image(qr("")));
        assertEquals("No QR & Barcode detected", ShadowToast.getTextOfLatestToast());
        assertEquals("Wi-Fi", text(result, R.id.main_tv));

        // a missing subject, body or e-mail address is left empty
        pickAndCrop(result, image(qr("mailto:a@b.com")));
        result.findViewById(R.id.layout_view).performClick();
        Intent bare = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", bare.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", bare.getStringExtra(Intent.EXTRA_TEXT));
        pickAndCrop(result, image(qr(NO_EMAIL)));
        result.findViewById(R.id.layout_view).performClick();
        assertEquals("", shadowOf(result).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    static final String VCARD = "BEGIN:VCARD\nN:Doe;John\nTEL:555\nEMAIL:j@d.com\nEND:VCARD";
    static final String NO_EMAIL = "BEGIN:VCARD\nN:Doe;John\nTEL:555\nEND:VCARD";

    /**
     * Fails unless the next started intent targets type, then builds and resumes type with that
     * intent.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Shows the code to the camera: one NV21 preview frame of the camera's preview size. */
    static void feed(CameraScanner scanner, BitMatrix code) {
        // Uses the scanner view's camera and the preview size from its parameters, so the frame
        // matches what the preview callback expects.
        Camera camera = scanner.scannerView.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by chroma at quarter size; a 640×480 preview
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 is neutral, so the frame has no colour, and luma 255 makes the background
        // white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // Centres the code; a 300×300 code on a 640×480 preview starts at left 170 and top 90. The
        // code must fit inside the preview, or the indices leave the luma plane.
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Each set module becomes black luma in the frame.
                if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // Hands the frame to the preview callback that the scanner registered on the shadow
        // camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** Scans one frame with CameraScanner as GenerateScanCode starts it; gives the started intent. */
    static Intent scan(BitMatrix code) {
        // isForResult is false, as the hub starts it, so the scanner opens the result screen
        // rather than returning a result.
        CameraScanner scanner = Robolectric.buildActivity(CameraScanner.class,
                new Intent().putExtra("isForResult", false)).setup().get();
        feed(scanner, code);
        return shadowOf(scanner).getNextStartedActivity();
    }

    static ResultBarcodeActivity show(Intent scan) {
        return Robolectric.buildActivity(ResultBarcodeActivity.class, scan).setup().get();
    }

    static Intent view(BitMatrix code) {
        ResultBarcodeActivity result = show(scan(code));
        result.findViewById(R.id.layout_view).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    /**
     * Returns the started intent, so callers can check further extras.
     */
    static Intent assertViewData(BitMatrix code, String action, String data) {
        Intent started = view(code);
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
        return started;
    }

    static Intent add(BitMatrix code) {
        ResultBarcodeActivity result = show(scan(code));
        result.findViewById(R.id.layout_add).performClick();
        return shadowOf(result).getNextStartedActivity();
    }

    static void pickAndCrop(ResultBarcodeActivity result, Uri picked) {
        result.findViewById(R.id.layout_generate).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(result).getNextStartedActivityForResult();
        // The gallery pick uses request code 12 against the external images URI, and the crop that
        // follows uses 203.
        assertEquals(12, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(result).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_image_menu_crop).performClick();
        // Delivers the cropper's own result code and intent to the result screen, which decodes
        // the cropped image.
        shadowOf(result).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A QR code of the text; an empty text gives a blank frame. */
    static BitMatrix qr(String text) throws Exception {
        // An all-false 300×300 matrix gives a blank frame with nothing to decode.
        if (text.isEmpty()) return new BitMatrix(300, 300);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    static BitMatrix ean(String digits) throws Exception {
        // Takes 13 digits, including the check digit, and draws the code 400 wide and 120 tall.
        return new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 400, 120);
    }

    /** Writes the code as a PNG on external storage; gives the gallery's answer when it is picked. */
    static Uri image(BitMatrix code) throws Exception {
        // The code is drawn at offset 50 on a 400×400 white canvas, so it must be at most 350 wide
        // and tall; a 300×300 QR code leaves a 50-pixel margin on each side.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) bitmap.setPixel(50 + x, 50 + y, Color.BLACK);
            }
        }
        // The nanoTime suffix gives each picture its own file name, and so its own media store
        // row.
        File file = new File(Environment.getExternalStorageDirectory(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Gallery.pick(file);
    }
}
