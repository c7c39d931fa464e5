/*
 * Shows the outcome of a barcode or QR scan and offers actions that fit its content type. Data
 * reaches the screen three ways: intent extras at creation, the scanner's reply to request 11, or
 * a gallery image (request 12) that goes through the crop screen and is decoded here with ZXing.
 * Each path fills the shared fields result, resultPrimary, resultSecondary, resultTertiary and
 * barcodeFormat, sets mainIcon and then calls updateResultView, which picks the title, icons and
 * visible action rows. onClick later reads those same fields to build the intents it launches. A
 * banner ad is shown unless a purchase is recorded, and every exit waits for an interstitial to
 * close before finishing.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import app.scanner.feature.AdUtils;
import app.scanner.feature.AppPrefs;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import app.scanner.feature.ads.AdCallback;
import app.scanner.feature.ads.AdManager;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.CameraScanner;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Objects;

public class ResultBarcodeActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView resultText;
    public ImageView mainIcon;
    public TextView mainTitle;
    public TextView viewLabel;
    public ImageView viewIcon;
    public TextView addText;
    public ImageView addIcon;
    public TextView barcodeFormatText;
    public LinearLayout viewLayout;
    public ClipboardManager clipboard;
    public AdView adView;
    public FrameLayout adContainer;
    /**
     * Holds the ZXing parsed-result type name, such as "URI" or "WIFI". Both updateResultView and
     * onClick branch on this exact string.
     */
    public String barcodeFormat;
    public String result;
    /**
     * When the image is decoded here, the three extra fields mean different things by type:
     * EMAIL_ADDRESS gives recipients, subject and body; SMS gives numbers and body; WIFI gives
     * encryption, SSID and password; ADDRESSBOOK gives names, phones and emails.
     */
    public String resultPrimary;
    public String resultSecondary;
    public String resultTertiary;
    public LinearLayout addLayout;
    public TextView extraLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupToolbar and bindViews, because both look views up
        // in the inflated layout. bindViews must also run before the extras block, which uses
        // mainIcon and the views updateResultView changes.
        super.onCreate(savedInstanceState);
        // A value of 1 selects the alternate layout, and the same test picks the matching icon set
        // everywhere else in the class.
        if (AdUtils.currentIndex == 1) {
            setContentView(R.layout.activity_result_barcode_new);
        }
        else {
            setContentView(R.layout.activity_result_barcode);
        }
        setupToolbar();
        bindViews();
        setClickListeners();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        Bundle extras = this.getIntent().getExtras();
        // Without extras the fields stay null and updateResultView is not called, so the layout
        // keeps its default state.
        if (extras != null) {
            result = extras.getString("Result");
            resultPrimary = extras.getString("Result1");
            resultSecondary = extras.getString("Result2");
            resultTertiary = extras.getString("Result3");
            barcodeFormat = extras.getString("BarcodeFormat");
            int imageRes = extras.getInt("Icon", 1);
            mainIcon.setImageResource(imageRes);
            updateResultView();
        }

        // Looked up before the purchase check, because both branches touch the container.
        adContainer = findViewById(R.id.adaptive_banner);

        // The banner is built in code for non-purchasers only and sized by AdUtils.createAdSize to
        // fit the container.
        if(!AppPrefs.getInstance().isPurchased()){
            try {
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_new_ad_id));
                AdSize adSize = AdUtils.createAdSize(this, adContainer);
                adView.setAdSize(adSize);
                // The banner is attached only after it loads. A failed load empties the container
                // and collapses it so no blank strip stays on screen.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            catch (Exception e){

            }
        }
        else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Both layout variants must define these ids, since the same lookups run whichever layout was
     * inflated.
     */
    public final void bindViews() {
        resultText = findViewById(R.id.etResult);
        mainIcon = findViewById(R.id.main_ic);
        mainTitle = findViewById(R.id.main_tv);
        viewLabel = findViewById(R.id.tv_view);
        viewIcon = findViewById(R.id.iv_view);
        addText = findViewById(R.id.tv_add);
        addIcon = findViewById(R.id.iv_add);
        barcodeFormatText = findViewById(R.id.tvBarcodeFormat);
        viewLayout = findViewById(R.id.ll_view);
        addLayout = findViewById(R.id.layout_add);
        extraLabel = findViewById(R.id.tv1);
    }

    /**
     * Every action row sends its clicks to this activity's onClick, which dispatches on the view
     * id.
     */
    public final void setClickListeners() {
        findViewById(R.id.ll_copy).setOnClickListener(this);
        findViewById(R.id.layout_view).setOnClickListener(this);
        findViewById(R.id.layout_add).setOnClickListener(this);
        findViewById(R.id.ll_scan).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.layout_generate).setOnClickListener(this);
    }

    /**
     * The navigation icon follows the same layout variant. A toolbar click goes through
     * exitWithAd, so the toolbar and the back key leave the screen the same way, after the
     * interstitial.
     */
    public final void setupToolbar() {
        try {
            Toolbar toolbarLayout = findViewById(R.id.toolbar);
            setSupportActionBar(toolbarLayout);
            if (AdUtils.currentIndex == 1) {
                toolbarLayout.setNavigationIcon(R.drawable.ic_arrow_back_purple);
            }
            else {
                toolbarLayout.setNavigationIcon(R.drawable.ic_arrow_back);
            }

            toolbarLayout.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitWithAd(ResultBarcodeActivity.this);
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * The optional rows are hidden first, so a row from an earlier result does not stay visible.
     * For example, after an EMAIL_ADDRESS result a rescanned TEXT shows no add row. Only
     * EMAIL_ADDRESS, TEL, SMS and ADDRESSBOOK turn extraLabel and the add row back on. With a null
     * format, only the raw text and the format label are set.
     */
    public final void updateResultView() {
        extraLabel.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        viewLayout.setVisibility(View.GONE);
        // The plain result is the default text; only the WIFI branch replaces it with a composed
        // summary.
        resultText.setText(result);
        barcodeFormatText.setText(barcodeFormat);
        if (barcodeFormat != null) {
            if (barcodeFormat.equals("TEXT")) {
                mainTitle.setText("Text");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_search_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.search_web_icon);
                }
                viewLabel.setText("Web Search");
            } else if (barcodeFormat.equals("URI")) {
                mainTitle.setText("Web Link");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_search_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.search_web_icon);
                }
                viewLabel.setText("Open");
            } else if (barcodeFormat.equals("EMAIL_ADDRESS")) {
                mainTitle.setText("Email");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_email_new);
                    addIcon.setImageResource(R.drawable.ic_contact_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.email);
                    addIcon.setImageResource(R.drawable.contact);
                }
                viewLabel.setText("Send Email");
                addText.setText("Add Contact");
                extraLabel.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            } else if (barcodeFormat.equals("TEL")) {
                mainTitle.setText("Phone");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_phone_new);
                    addIcon.setImageResource(R.drawable.ic_contact_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.phone);
                    addIcon.setImageResource(R.drawable.contact);
                }
                viewLabel.setText("Call");
                addText.setText("Add Contact");
                extraLabel.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            } else if (barcodeFormat.equals("SMS")) {
                mainTitle.setText("SMS");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_message_new);
                    addIcon.setImageResource(R.drawable.ic_contact_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.message);
                    addIcon.setImageResource(R.drawable.contact);
                }
                viewLabel.setText("Send SMS");
                addText.setText("Add Contact");
                extraLabel.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            } else if (barcodeFormat.equals("WIFI")) {
                mainTitle.setText("Wi-Fi");
                // For example, secondary "Home", tertiary "abc123" and primary "WPA" display as
                // "Network: Home", "Password: abc123" and "Type: WPA" on three lines. Copy and
                // share read this displayed text, not the separate fields.
                resultText.setText("Network: " + resultSecondary + "\n" + "Password: " + resultTertiary + "\nType: " + resultPrimary);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_wifi_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.wifi);
                }
                viewLabel.setText("Connect");
            } else if (barcodeFormat.equals("ADDRESSBOOK")) {
                // The rows swap roles for contacts: the view row adds the contact and the add row
                // calls.
                mainTitle.setText("Contact");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_contact_new);
                    addIcon.setImageResource(R.drawable.ic_phone_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.contact);
                    addIcon.setImageResource(R.drawable.phone);
                }
                viewLabel.setText("Add Contact");
                addText.setText("Call");
                extraLabel.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            } else if (barcodeFormat.equals("PRODUCT")) {
                mainTitle.setText("Product");
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_search_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.search_web_icon);
                }
                viewLabel.setText("Product Search");
            } else if (barcodeFormat.equals("TEXT") || barcodeFormat.equals("URI") || barcodeFormat.equals("TEL") || barcodeFormat.equals("WIFI") || barcodeFormat.equals("SMS") || barcodeFormat.equals("EMAIL_ADDRESS") || barcodeFormat.equals("ADDRESSBOOK") || barcodeFormat.equals("PRODUCT")) {
            } else {
                // Any other type, for example "GEO", shows its raw type name as the title and
                // offers a web search on the result.
                mainTitle.setText(barcodeFormat);
                resultText.setText(result);
                viewLayout.setVisibility(View.VISIBLE);
                if(AdUtils.currentIndex == 1){
                    viewIcon.setImageResource(R.drawable.ic_search_new);
                }
                else {
                    viewIcon.setImageResource(R.drawable.search_web_icon);
                }
                viewLabel.setText("Web Search");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three replies are handled: 11 from the scanner started by the scan row, 12 from the
        // gallery picker, and the cropper's own request code. Other codes, including 1 from the
        // contact forms, are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            // The scanner's reply uses the same keys as the launch extras, so it fills the fields
            // the same way onCreate does.
            result = data.getStringExtra("Result");
            resultPrimary = data.getStringExtra("Result1");
            resultSecondary = data.getStringExtra("Result2");
            resultTertiary = data.getStringExtra("Result3");
            barcodeFormat = data.getStringExtra("BarcodeFormat");
            int imageRes = data.getIntExtra("Icon", 1);
            mainIcon.setImageResource(imageRes);
            updateResultView();
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Unlike the other two branches, this one does not check resultCode. It reads the
            // cropped image from its URI, decodes it to a bitmap and scans it for a code.
            CropImageView.CropResult cropResult = CropImage.getActivityResult(data);
            if (cropResult != null) {
                Uri imageUri = cropResult.getUri();
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // If the stream could not be opened, the method returns without any message to the
                // user.
                if (imageStream == null) return;

                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // A null result means no code was found, which leads to the toast below.
                Result rawResult = decodeBarcode(bitmap);

                if (rawResult != null) {
                    // Starts at 0; each type branch below sets an icon, and the final negative
                    // test gives every type not listed the QR icon.
                    int imageRes = 0;
                    // The type name comes from ZXing's parsed-result type, the same strings the
                    // extras path delivers.
                    barcodeFormat = ResultParser.parseResult(rawResult).getType().toString();
                    result = ResultParser.parseResult(rawResult).getDisplayResult().trim();
                    ParsedResult parsedResult = ResultParser.parseResult(rawResult);

                    if (barcodeFormat.equals("URI")) {
                        // Prefix a scheme only when the link has none
                        if (!result.contains("http://") && !result.contains("https://")) {
                            // The scheme is prefixed to the raw decoded text rather than the
                            // trimmed display text. The check looks for the scheme anywhere in the
                            // string, not only at the start.
                            result = "http://" + rawResult.getText();
                        }
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_search_new;
                        }
                        else {
                            imageRes = R.drawable.search_web_icon;
                        }
                    }
                    if (barcodeFormat.equals("TEXT")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_text_new;
                        }
                        else {
                            imageRes = R.drawable.text;
                        }
                    }
                    if (barcodeFormat.equals("EMAIL_ADDRESS")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_email_new;
                        }
                        else {
                            imageRes = R.drawable.email;
                        }
                        EmailAddressParsedResult emailParsedResult = (EmailAddressParsedResult) parsedResult;
                        // Arrays.toString gives "[a, b]", and stripping the brackets leaves a
                        // comma-separated list. Null recipients become an empty string.
                        resultPrimary = emailParsedResult.getTos() == null ? "" : Arrays.toString(emailParsedResult.getTos()).replace("[", "").replace("]", "").trim();
                        // Wrapping a single string in an array gives the same formatting. A missing
                        // subject or body becomes an empty string, here and below.
                        resultSecondary = Arrays.toString(new String[]{Objects.toString(emailParsedResult.getSubject(), "")}).replace("[", "").replace("]", "").trim();
                        resultTertiary = Arrays.toString(new String[]{Objects.toString(emailParsedResult.getBody(), "")}).replace("[", "").replace("]", "").trim();
                    }
                    if (barcodeFormat.equals("TEL")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_phone_new;
                        }
                        else {
                            imageRes = R.drawable.phone;
                        }
                    }
                    if (barcodeFormat.equals("SMS")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_message_new;
                        }
                        else {
                            imageRes = R.drawable.message;
                        }
                        SMSParsedResult smsParsedResult = (SMSParsedResult) parsedResult;
                        // For example, numbers {"111", "222"} become "111, 222", which sendSms
                        // then puts into one smsto URI.
                        resultPrimary = Arrays.toString(smsParsedResult.getNumbers()).replace("[", "").replace("]", "").trim();
                        resultSecondary = Arrays.toString(new String[]{Objects.toString(smsParsedResult.getBody(), "")}).replace("[", "").replace("]", "").trim();
                    }
                    if (barcodeFormat.equals("WIFI")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_wifi_new;
                        }
                        else {
                            imageRes = R.drawable.wifi;
                        }
                        WifiParsedResult wifiParsedResult = (WifiParsedResult) parsedResult;
                        // connectWifi compares this value with "WEP" and "nopass" and treats
                        // anything else as a pre-shared key.
                        resultPrimary = Arrays.toString(new String[]{wifiParsedResult.getNetworkEncryption()}).replace("[", "").replace("]", "").trim();
                        resultSecondary = Arrays.toString(new String[]{wifiParsedResult.getSsid()}).replace("[", "").replace("]", "").trim();
                        resultTertiary = Arrays.toString(new String[]{Objects.toString(wifiParsedResult.getPassword(), "")}).replace("[", "").replace("]", "").trim();
                    }
                    if (barcodeFormat.equals("ADDRESSBOOK")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_contact_new;
                        }
                        else {
                            imageRes = R.drawable.contact;
                        }
                        AddressBookParsedResult addressResult = (AddressBookParsedResult) parsedResult;
                        // Each array is joined as "x, y". addFullContact passes these joined
                        // strings to the contact form, and the add row dials the joined phone
                        // string.
                        resultPrimary = addressResult.getNames() == null ? "" : Arrays.toString(addressResult.getNames()).replace("[", "").replace("]", "").trim();
                        resultSecondary = addressResult.getPhoneNumbers() == null ? "" : Arrays.toString(addressResult.getPhoneNumbers()).replace("[", "").replace("]", "").trim();
                        resultTertiary = addressResult.getEmails() == null ? "" : Arrays.toString(addressResult.getEmails()).replace("[", "").replace("]", "").trim();
                    }
                    if (barcodeFormat.equals("PRODUCT")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_barcode;
                        }
                        else {
                            imageRes = R.drawable.btn_barcode;
                        }
                    }
                    if (!barcodeFormat.equals("TEXT") && !barcodeFormat.equals("CLIPBOARD") && !barcodeFormat.equals("URI") && !barcodeFormat.equals("TEL") && !barcodeFormat.equals("WIFI") && !barcodeFormat.equals("SMS") && !barcodeFormat.equals("EMAIL_ADDRESS") && !barcodeFormat.equals("ADDRESSBOOK") && !barcodeFormat.equals("PRODUCT")) {
                        if(AdUtils.currentIndex == 1){
                            imageRes = R.drawable.ic_qr;
                        }
                        else {
                            imageRes = R.drawable.btn_qrcode;
                        }
                    }
                    // The icon is set here because updateResultView never changes mainIcon.
                    mainIcon.setImageResource(imageRes);
                    updateResultView();
                } else {
                    AdUtils.showToast(ResultBarcodeActivity.this, "No QR & Barcode detected");
                }
            }
        } else if (requestCode == 12 && resultCode == RESULT_OK && data != null) {
            // A picked image opens the cropper with guidelines on. Its reply comes back under the
            // cropper's request code, which the branch above handles.
            if (data.getData() != null) {
                CropImage.ActivityBuilder activityBuilder = CropImage.activity(data.getData());
                activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                activityBuilder.start(ResultBarcodeActivity.this);
            }
        }
    }

    /**
     * Opens a new-contact form prefilled with the number. Request code 1 has no branch in
     * onActivityResult, so the reply is ignored.
     */
    public final void addPhoneContact(String number) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        startActivityForResult(intent, 1);
    }

    public final void addEmailContact() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // resultPrimary may hold several recipients joined with ", " when it came from the decode
        // path.
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, resultPrimary);
        startActivityForResult(intent, 1);
    }

    /**
     * Prefills name, phone and email from the three extra fields, in the order the ADDRESSBOOK
     * decode branch fills them.
     */
    public final void addFullContact() {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, resultPrimary).putExtra(ContactsContract.Intents.Insert.PHONE, resultSecondary).putExtra(ContactsContract.Intents.Insert.EMAIL, resultTertiary);
        startActivityForResult(intent, 1);
    }

    public final void dialNumber(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    public void openUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // On the decode path a URI result already has a scheme added, so the view intent gets a
        // full link.
        intent.setData(Uri.parse(result));
        startActivity(intent);
    }

    public void searchWeb(String query) {
        String encQuery = null;
        try {
            // Spaces become "+", so "red shoes" becomes "red+shoes". A null query makes encode
            // throw; the exception is caught, and the null check below then returns without
            // launching anything.
            encQuery = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (encQuery == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/#q=" + encQuery));
        startActivity(intent);
    }

    /**
     * Copies every ARGB pixel into an array of width × height ints; a 1000 × 1000 image needs
     * 1,000,000 ints, about 4 MB. The array is wrapped in a luminance source and a hybrid
     * binarizer, and MultiFormatReader tries all the formats it supports. A decode failure, such
     * as no code found, is caught and returns null.
     */
    public Result decodeBarcode(Bitmap scanBitmap) {
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        scanBitmap.getPixels(intArray, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
        Result result;
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), intArray)));
            result = multiFormatReader.decodeWithState(binaryBitmap);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public final void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The mailto scheme with ACTION_SENDTO limits the chooser to email apps. EXTRA_EMAIL gets
        // a one-element array holding the whole resultPrimary string.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{resultPrimary});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, resultSecondary);
        emailIntent.putExtra(Intent.EXTRA_TEXT, resultTertiary);
        startActivity(Intent.createChooser(emailIntent, "Email via"));
    }

    public final void sendSms() {
        // The recipient goes into the smsto URI, and the body is passed in the "sms_body" extra.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + resultPrimary));
        smsIntent.putExtra("sms_body", resultSecondary);
        startActivity(smsIntent);
    }

    public void connectWifi() {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects text SSIDs and keys wrapped in double quotes, so the SSID Home
        // becomes "\"Home\"".
        wifiConfig.SSID = String.format("\"%s\"", resultSecondary);
        // The key follows the network's encryption type: "WEP", "nopass" (open) or WPA.
        if (resultPrimary.equals("WEP")) {
            wifiConfig.wepKeys[0] = String.format("\"%s\"", resultTertiary);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (resultPrimary.equals("nopass")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wifiConfig.preSharedKey = String.format("\"%s\"", resultTertiary);
        }

        // Wi-Fi is switched on, the network is added, and the device disconnects and then enables
        // the new network id with true, which disables the others. The toast shows whatever the
        // outcome.
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return;
        wifiManager.setWifiEnabled(true);
        int netId = wifiManager.addNetwork(wifiConfig);
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
        AdUtils.showToast(ResultBarcodeActivity.this, "Request to WIFI Connection");
    }

    @Override
    public void onClick(final View v) {
        // In the view and add cases the type checks are separate ifs, but the listed types exclude
        // each other and the final negative test covers the rest. So the view row triggers exactly
        // one action when barcodeFormat is set, and the add row acts only for EMAIL_ADDRESS, TEL,
        // SMS and ADDRESSBOOK.
        switch (v.getId()) {
            case R.id.ll_copy:
                if (clipboard != null) {
                    // Copies what is displayed, so a WIFI result copies the composed network
                    // summary.
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", resultText.getText().toString().trim()));
                    Snackbar.make(v, "Text Copied", Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_view:
                if (barcodeFormat.equals("TEXT")) {
                    searchWeb(result);
                }
                if (barcodeFormat.equals("URI")) {
                    openUri();
                }
                if (barcodeFormat.equals("EMAIL_ADDRESS")) {
                    sendEmail();
                }
                if (barcodeFormat.equals("TEL")) {
                    // TEL dials the display text itself, since no separate number field is filled
                    // for that type.
                    dialNumber(result);
                }
                if (barcodeFormat.equals("SMS")) {
                    sendSms();
                }
                if (barcodeFormat.equals("WIFI")) {
                    connectWifi();
                }
                if (barcodeFormat.equals("ADDRESSBOOK")) {
                    addFullContact();
                }
                if (barcodeFormat.equals("PRODUCT")) {
                    searchWeb(result);
                }
                if (!barcodeFormat.equals("TEXT") && !barcodeFormat.equals("URI") && !barcodeFormat.equals("TEL") && !barcodeFormat.equals("WIFI") && !barcodeFormat.equals("SMS") && !barcodeFormat.equals("EMAIL_ADDRESS") && !barcodeFormat.equals("ADDRESSBOOK") && !barcodeFormat.equals("PRODUCT")) {
                    searchWeb(result);
                }
                break;
            case R.id.layout_add:
                if (barcodeFormat.equals("EMAIL_ADDRESS")) {
                    addEmailContact();
                }
                if (barcodeFormat.equals("TEL")) {
                    addPhoneContact(result);
                }
                if (barcodeFormat.equals("SMS")) {
                    // SMS adds the recipient numbers from resultPrimary, which may hold several
                    // joined with ", ".
                    addPhoneContact(resultPrimary);
                }
                if (barcodeFormat.equals("ADDRESSBOOK")) {
                    dialNumber(resultSecondary);
                }
                break;
            case R.id.ll_scan:
                // The scanner is told to return its result, which arrives under request 11 and
                // refreshes this screen in place.
                startActivityForResult(new Intent(ResultBarcodeActivity.this, CameraScanner.class).putExtra("isForResult", true), 11);
                break;
            case R.id.ll_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, resultText.getText().toString().trim());
                // The chooser opens only when some app can handle plain-text sharing; otherwise
                // the tap does nothing.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                }
                break;
            case R.id.layout_generate:
                // The picked image returns under request 12 and goes to cropping before decoding.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 12);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; it goes through the interstitial first.
        showAdThenFinish();
    }

    /**
     * Gives the toolbar listener the same exit path as the back key.
     */
    public static void exitWithAd(ResultBarcodeActivity activity) {
        activity.showAdThenFinish();
    }

    public final void showAdThenFinish() {
        // finish runs only from the callback's onAdClosed, so leaving the screen depends on
        // AdManager calling it.
        AdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        // adView stays null on the purchased path, so each lifecycle hook checks before passing
        // the call on to the banner.
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
