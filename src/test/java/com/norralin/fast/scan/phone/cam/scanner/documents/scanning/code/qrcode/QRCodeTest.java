/*
 * Covers QR code creation end to end under Robolectric: the category screen, each input form, and
 * ResultsQRCode, which shows, saves, shares and opens the image. Each Form row drives the per-form
 * tests: the tile to tap, the activity it opens, the title name, parallel arrays of field ids,
 * typed values and the toast expected when that field is empty, and the exact payload expected.
 * next() takes the intent a screen started, checks its target class and builds that activity from
 * it, so screen chains run with the real extras. Images are read back with ZXing's QRCodeReader.
 * AsyncTask work runs inline before every test.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.FirstActivity;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.GenerateScanCode;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.qrcode.categories.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    /**
     * ids, values and toasts are indexed together, so entry i of each describes the same field. A
     * null code means the payload is checked by parsing it rather than by string match.
     */
    private record Form(int tile, Class<? extends Activity> cls, String name, int[] ids, String[] values, String[] toasts, String code) {}

    // Event's date and time values are what the pickers give in eachFormOpensResultsWithItsPayload.
    private static final Form[] FORMS = {
            new Form(R.id.ll_url, UrlActivity.class, "Url", new int[]{R.id.etURL}, new String[]{" https://example.com/a "},
                    new String[]{"Enter url first"}, "https://example.com/a"),
            new Form(R.id.ll_text, TextActivity.class, "Text", new int[]{R.id.etText}, new String[]{" Hello QR "},
                    new String[]{"Enter text first"}, "Hello QR"),
            new Form(R.id.ll_wifi, WifiActivity.class, "Wifi", new int[]{R.id.etSSID, R.id.etPassword}, new String[]{"Home;1", "p@ss w"},
                    new String[]{"Enter ssid here", "Enter password here"}, "WIFI:T:WEP;S:Home\\;1;P:p@ss w;;"),
            new Form(R.id.ll_contact, ContactActivity.class, "Contact", new int[]{R.id.etFirstName, R.id.etLastName, R.id.etPhone},
                    new String[]{"Ada", "Lovelace", "+15550100"}, new String[]{"Enter first name", "Enter last name", "Enter phone no first"}, null),
            new Form(R.id.ll_event, EventActivity.class, "Event",
                    new int[]{R.id.etTitle, R.id.etLocation, R.id.etDescription, R.id.etDateStart, R.id.etTimeStart, R.id.etDateEnd, R.id.etTimeEnd},
                    new String[]{"Party", "Hall", "Cake", "14/03/25", "9:5", "15/03/25", "17:30"},
                    new String[]{"Enter event title first", "Enter location first", "Enter description first", "Please select start date first",
                            "Please select start time first", "Please select end date first", "Please select end time first"},
                    "Title: Party\nLocation: Hall\nDescription: Cake\nBegin Date: 14/03/25   Begin Time: 9:5\nEnd Date: 15/03/25   End Time: 17:30"),
            new Form(R.id.ll_message, MessageActivity.class, "Message", new int[]{R.id.etPhoneNo, R.id.etText}, new String[]{"+15550100", "Hi there"},
                    new String[]{"Enter phone no first", "Enter message first"}, "SMSTO:+15550100:Hi there"),
            new Form(R.id.ll_telephone, TelephoneActivity.class, "Telephone", new int[]{R.id.etPhoneNo}, new String[]{"+15550100"},
                    new String[]{"Enter phone no first"}, "tel:+15550100"),
            new Form(R.id.ll_location, LocationActivity.class, "Location", new int[]{R.id.etLatitude, R.id.etLongitude, R.id.etQuery},
                    new String[]{"51.5", "-0.12", "London"}, new String[]{"Enter latitude first", "Enter longitude first", "Enter query first"},
                    "geo:51.5,-0.12?q=London"),
            new Form(R.id.ll_email, EmailActivity.class, "Email", new int[]{R.id.etTO, R.id.etSubject, R.id.etText},
                    new String[]{"ada@example.com", "Hello you", "See you"}, new String[]{"Enter email first", "Enter subject first", "Enter body text first"},
                    "mailto:ada@example.com?subject=Hello%20you&body=See%20you"),
    };

    /**
     * Generation then runs on the calling thread, but its result is still posted to the main
     * looper, so idle() is still needed.
     */
    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void urlQrCodeFromTheLauncherIsShownSavedSharedAndOpened() throws Exception {
        // The QR route starts from page 5 of FirstActivity.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Passing false skips smooth scrolling, so one idle lays out page 5 and its view holder
        // can be found.
        first.viewPager.setCurrentItem(5, false);
        idle();
        RecyclerView pages = (RecyclerView) first.viewPager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btn_open).performClick();
        Activity hub = next(first, GenerateScanCode.class);
        hub.findViewById(R.id.ll_generate).performClick();
        Activity categories = next(hub, QRCategoriesActivity.class);
        categories.findViewById(R.id.ll_url).performClick();
        Activity url = next(categories, UrlActivity.class);
        type(url, R.id.etURL, "https://example.com/a");
        url.findViewById(R.id.btnGenerate).performClick();
        ResultsQRCode results = (ResultsQRCode) next(url, ResultsQRCode.class);

        // The title is the form's name followed by " QR Code".
        assertEquals("Url QR Code", ((TextView) results.findViewById(R.id.TvTitle)).getText().toString());
        assertEquals("https://example.com/a", decode(((BitmapDrawable) ((ImageView) results.findViewById(R.id.iv)).getDrawable()).getBitmap()).getText());
        // The view row shows because the payload is an https address.
        assertEquals(View.VISIBLE, results.findViewById(R.id.ll_view).getVisibility());

        File folder = new File(Environment.getExternalStorageDirectory(), "Scanner/QR Code");
        // Registered only after ResultsQRCode is built. It must exist before the share and image
        // taps, or their intents have no receiver.
        ComponentName other = new ComponentName("other.app", "other.app.Handler");
        ShadowPackageManager pm = shadowOf(results.getPackageManager());
        pm.addActivityIfNotPresent(other);
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_VIEW}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(other, filter);
        }
        // Two shares with nothing saved yet must write a single qrCode<digits>.jpg and offer that
        // same file both times.
        results.findViewById(R.id.ll_share).performClick();
        results.findViewById(R.id.ll_share).performClick();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("qrCode\\d+\\.jpg"));
        // Started intents queue in order, so the loop reads the first share's chooser and then the
        // second's.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(results).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertShowsPayload(results, send.getParcelableExtra(Intent.EXTRA_STREAM), saved[0]);
        }

        // After saving, the imageFile field points into the QR Code folder and the file decodes to
        // the URL.
        results.findViewById(R.id.ll_save).performClick();
        assertTrue(results.imageFile.getName().matches("qrCode\\d+\\.jpg"));
        assertEquals(folder, results.imageFile.getParentFile());
        assertEquals("https://example.com/a", decode(BitmapFactory.decodeFile(results.imageFile.getPath())).getText());
        // Tapping the image opens that saved file through a content URI.
        results.findViewById(R.id.iv).performClick();
        Intent view = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertShowsPayload(results, view.getData(), results.imageFile);

        // A filter for https VIEW intents is added only now, so the view row's browser intent can
        // resolve.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(other, web);
        results.findViewById(R.id.ll_view).performClick();
        Intent browse = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/a", browse.getDataString());
    }

    @Test
    public void emptyCodeClosesTheScreen() {
        // An empty code makes the screen finish right away without leaving its progress dialog
        // showing.
        ResultsQRCode results = Robolectric.buildActivity(ResultsQRCode.class,
                new Intent().putExtra("code", "").putExtra("ActivityName", "Text")).setup().get();
        assertFalse(results.progressDialog.isShowing());
        assertTrue(results.isFinishing());
    }

    @Test
    public void eachFormOpensResultsWithItsPayload() throws Exception {
        // A fresh categories screen per form, so every form is reached through its own tile.
        for (Form f : FORMS) {
            Activity categories = Robolectric.buildActivity(QRCategoriesActivity.class).setup().get();
            categories.findViewById(f.tile).performClick();
            Activity form = next(categories, f.cls);
            for (int i = 0; i < f.ids.length; i++) {
                // Ids that are not EditText are skipped here. Event's date and time fields are
                // filled through the pickers below in any case.
                if (form.findViewById(f.ids[i]) instanceof EditText) type(form, f.ids[i], f.values[i]);
            }
            // The Wifi payload in FORMS carries T:WEP, so this selection must yield WEP.
            if (f.cls == WifiActivity.class) ((Spinner) form.findViewById(R.id.spSecurity)).setSelection(1);
            if (f.cls == EventActivity.class) {
                // DatePickerDialog months are zero-based, so (2025, 2, 14) must give "14/03/25".
                // Time (9, 5) gives "9:5" with no zero padding; the third argument is ignored for
                // times.
                pick(form, R.id.etDateStart, 2025, 2, 14);
                pick(form, R.id.etTimeStart, 9, 5, 0);
                pick(form, R.id.etDateEnd, 2025, 2, 15);
                pick(form, R.id.etTimeEnd, 17, 30, 0);
            }
            form.findViewById(R.id.btnGenerate).performClick();
            // peek leaves the intent queued so next() can still consume it.
            Intent started = shadowOf(form).peekNextStartedActivity();
            assertEquals(f.name, started.getStringExtra("ActivityName"));
            String code = started.getStringExtra("code");
            ResultsQRCode results = (ResultsQRCode) next(form, ResultsQRCode.class);
            assertEquals(f.name + " QR Code", ((TextView) results.findViewById(R.id.TvTitle)).getText().toString());
            // The decoded bitmap must equal the code extra, so the image matches what the form
            // sent.
            Result shown = decode(results.qrBitmap);
            assertEquals(code, shown.getText());
            if (f.code != null) {
                assertEquals(f.code, code);
            } else {
                // Contact has no fixed string. ZXing must read the payload as an address book
                // entry holding "Ada Lovelace" and the phone number.
                AddressBookParsedResult card = (AddressBookParsedResult) ResultParser.parseResult(shown);
                assertEquals(ParsedResultType.ADDRESSBOOK, card.getType());
                assertArrayEquals(new String[]{"Ada Lovelace"}, card.getNames());
                assertArrayEquals(new String[]{"+15550100"}, card.getPhoneNumbers());
            }
        }
    }

    @Test
    public void eachEmptyFieldGetsItsOwnToastAndStartsNothing() {
        for (Form f : FORMS) {
            // Each form is built directly, with no categories screen before it.
            Activity form = Robolectric.buildActivity(f.cls).setup().get();
            for (int i = 0; i < f.ids.length; i++) type(form, f.ids[i], f.values[i]);
            // Blanking from the last field back means field i is the first empty one each time.
            // For Wifi, clearing the password gives "Enter password here"; clearing the SSID as
            // well gives "Enter ssid here". This shows fields are checked in order and the first
            // empty one is reported.
            for (int i = f.ids.length - 1; i >= 0; i--) {
                type(form, f.ids[i], "  ");
                // Without a reset, an earlier toast could satisfy the assert.
                ShadowToast.reset();
                form.findViewById(R.id.btnGenerate).performClick();
                assertEquals(f.toasts[i], ShadowToast.getTextOfLatestToast());
                // The expected toast is passed as the failure message, naming the field whose
                // check let an activity start.
                assertNull(f.toasts[i], shadowOf(form).getNextStartedActivity());
            }
        }
    }

    @Test
    public void viewRowShowsOnlyForWebAddresses() {
        // Only the first two count as web addresses: the scheme match ignores case. A bare www
        // host, a tel URI and a URL that does not open the text do not.
        String[] codes = {"http://example.com", "HTTPS://EXAMPLE.COM/x", "www.example.com", "tel:+15550100", "see http://example.com"};
        for (int i = 0; i < codes.length; i++) {
            ResultsQRCode results = Robolectric.buildActivity(ResultsQRCode.class,
                    new Intent().putExtra("code", codes[i]).putExtra("ActivityName", "Text")).setup().get();
            // Lets the inline generation post its result before visibility is read.
            idle();
            assertEquals(codes[i], i < 2 ? View.VISIBLE : View.GONE, results.findViewById(R.id.ll_view).getVisibility());
            assertEquals(View.VISIBLE, results.findViewById(R.id.ll_save).getVisibility());
            assertEquals(View.VISIBLE, results.findViewById(R.id.ll_share).getVisibility());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails when the screen started nothing (null intent) or started a different activity than
     * cls.
     */
    private static Activity next(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return started;
    }

    /**
     * Casting to TextView lets this fill EditText fields and any plain text view a form uses for
     * dates or times.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * For a date dialog x, y and z are year, zero-based month and day; for a time dialog x and y
     * are hour and minute and z is unused. The positive button fires the form's listener, which
     * writes the field.
     */
    private static void pick(Activity a, int id, int x, int y, int z) {
        a.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(x, y, z);
        } else {
            ((TimePickerDialog) dialog).updateTime(x, y);
        }
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertShowsPayload(Activity a, Uri uri, File file) throws Exception {
        // Checks the URI uses the app's provider authority, and that its path ends in the QR Code
        // folder and the expected file name.
        assertEquals(a.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/QR Code/" + file.getName()));
        // Reads the image back through the content resolver, so the provider can really serve it.
        // The URL payload is fixed here, which fits only the URL test.
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertEquals("https://example.com/a", decode(BitmapFactory.decodeStream(in)).getText());
        }
    }

    /**
     * QRCodeReader recognises QR codes only, so any other symbol in the image fails to decode.
     */
    private static Result decode(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))));
    }
}
