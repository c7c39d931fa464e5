/*
 * Runs a camera screen that decodes a barcode or QR code through the ZXing scanner view, sorts the
 * parsed result by its type, and passes on the text, up to three type-specific fields, the type
 * name and an icon resource. onCreate builds the view and reads whether the caller wants a result
 * back. onResume and onPause start and stop the camera, and the scanner view calls handleResult
 * when a code is decoded. Depending on forResult, the values go back to the caller through
 * setResult or forward to ResultBarcodeActivity, and the activity finishes in both cases.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code;

import android.content.Intent;
import android.os.Bundle;

import app.scanner.feature.AdUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.R;
import com.norralin.fast.scan.phone.cam.scanner.documents.scanning.code.barcode.ResultBarcodeActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;

import java.util.Arrays;
import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * This Activity implements phone camera scanning
 */
public class CameraScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Read from the "isForResult" extra and false when there are no extras; true makes
     * handleResult return the values to the caller instead of opening the result screen.
     */
    public boolean forResult = false;
    /**
     * Created in onCreate, which the lifecycle runs before onResume and onPause, so those methods
     * can use it without a null check.
     */
    public ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            forResult = extras.getBoolean("isForResult",false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground, and onResume starts
        // it again.
        scannerView.stopCamera();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is attached again on every resume, and always before startCamera()
        // is called.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // codeFormat is the name of the ParsedResultType constant, such as "URI" or
        // "EMAIL_ADDRESS", and every branch below compares against these names; result is the
        // display text with surrounding spaces removed.
        String codeFormat=ResultParser.parseResult(rawResult).getType().toString();
        String result = ResultParser.parseResult(rawResult).getDisplayResult().trim();
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        // These extra fields stay empty for types with no branch that fills them, such as URI,
        // TEXT, TEL and PRODUCT. resIcon stays 0 only for CLIPBOARD, which no branch assigns an
        // icon.
        String result1="";
        String result2="";
        String result3="";
        int resIcon=0;

        if(codeFormat.equals("URI")){
            // This is a case-sensitive substring test, so a scheme anywhere in the text counts.
            // When none is found, the value is rebuilt from rawResult.getText(), not from the trimmed
            // text.
            if(!result.contains("http://") && !result.contains("https://")){
                result= "http://"+rawResult.getText();
            }
            // Index 1 selects the new icon set
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_search_new;
            }else {
                resIcon = R.drawable.search_web_icon;
            }
        }

        // The type checks are separate ifs rather than else-if, but codeFormat holds one name, so
        // at most one of the specific branches matches.
        if(codeFormat.equals("TEXT")){
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_text_new;
            }else {
                resIcon = R.drawable.text;
            }
        }

        if (codeFormat.equals("EMAIL_ADDRESS")) {
            result1 = "";
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_email_new;
            }else {
                resIcon = R.drawable.email;
            }
            // The cast assumes EMAIL_ADDRESS always comes with EmailAddressParsedResult, and any other type throws
            // ClassCastException. The casts in the SMS, WIFI and ADDRESSBOOK branches rely on the
            // same match.
            EmailAddressParsedResult keys = (EmailAddressParsedResult) parsedResult;
            result1 = keys.getTos() == null ? "" : Arrays.toString(keys.getTos());
            // Arrays.toString gives "[a@x, b@y]", and removing the brackets leaves "a@x, b@y". A
            // missing value becomes an empty string, here and below.
            result1 = result1.replace("[", "").replace("]", "").trim();

            // The subject is wrapped in a one-element array and then unwrapped, so "Hi" becomes
            // "[Hi]" and then "Hi", and a null subject becomes "".
            result2 = Arrays.toString(new String[] {Objects.toString(keys.getSubject(), "")});
            result2 = result2.replace("[", "").replace("]", "").trim();

            result3 = Arrays.toString(new String[] {Objects.toString(keys.getBody(), "")});
            result3 = result3.replace("[", "").replace("]", "").trim();
        }

        if(codeFormat.equals("TEL")){
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_phone_new;
            }else {
                resIcon = R.drawable.phone;
            }
        }
        if(codeFormat.equals("SMS")){
            result1 = "";
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_message_new;
            }else {
                resIcon = R.drawable.message;
            }

            SMSParsedResult smsResult = (SMSParsedResult) parsedResult;
            // Several numbers are joined with a comma, so {"123", "456"} gives "123, 456" in
            // result1, and the message body goes to result2.
            String[] phoneNumbers = smsResult.getNumbers();
            String phone = Arrays.toString(phoneNumbers);
            result1 = phone.replace("[","").replace("]","").trim();

            String message = smsResult.getBody();
            result2 = Arrays.toString(new String[] {Objects.toString(message, "")});
            result2 = result2.replace("[","").replace("]","").trim();
        }
        if(codeFormat.equals("WIFI")){
            result1 = "";
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_wifi_new;
            }else {
                resIcon = R.drawable.wifi;
            }

            // For WIFI, result1 holds the encryption type, result2 the network name and result3
            // the password, which is empty when absent.
            WifiParsedResult wifiResult = (WifiParsedResult) parsedResult;
            result1 = Arrays.toString(new String[] {wifiResult.getNetworkEncryption()});
            result1 = result1.replace("[","").replace("]","").trim();

            result2 = Arrays.toString(new String[] {wifiResult.getSsid()});
            result2 = result2.replace("[","").replace("]","").trim();

            result3 = Arrays.toString(new String[] {Objects.toString(wifiResult.getPassword(), "")});
            result3 = result3.replace("[","").replace("]","").trim();
        }

        if(codeFormat.equals("ADDRESSBOOK")){
            result1 = "";
            result2 = "";
            result3 = "";
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_contact_new;
            }else {
                resIcon = R.drawable.contact;
            }

            // For ADDRESSBOOK, result1 holds the names, result2 the phone numbers and result3 the
            // emails, with each list joined by ", " and left empty when its array is null.
            AddressBookParsedResult address = (AddressBookParsedResult) parsedResult;

            result1 = address.getNames() == null ? "" : Arrays.toString(address.getNames());
            result1 = result1.replace("[","").replace("]","").trim();

            result2 = address.getPhoneNumbers() == null ? "" : Arrays.toString(address.getPhoneNumbers());
            result2 = result2.replace("[","").replace("]","").trim();

            result3 = address.getEmails() == null ? "" : Arrays.toString(address.getEmails());
            result3 = result3.replace("[","").replace("]","").trim();

        }

        if(codeFormat.equals("PRODUCT")){
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_barcode;
            }else {
                resIcon = R.drawable.btn_barcode;
            }
        }

        // This is the fallback for every type not named here, such as ISBN, GEO or CALENDAR.
        // CLIPBOARD is excluded here even though no branch above handles it.
        if(!codeFormat.equals("TEXT") && !codeFormat.equals("CLIPBOARD") && !codeFormat.equals("URI") && !codeFormat.equals("TEL") && !codeFormat.equals("WIFI") && !codeFormat.equals("SMS") && !codeFormat.equals("EMAIL_ADDRESS") && !codeFormat.equals("ADDRESSBOOK") && !codeFormat.equals("PRODUCT")) {
            if(AdUtils.currentIndex==1){
                resIcon=R.drawable.ic_qr;
            }else {
                resIcon = R.drawable.btn_qrcode;
            }
        }

        // Both paths send the same six extras with the same keys, and the receiving screens read
        // the values by these keys.
        if (forResult) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Result",result);
            returnIntent.putExtra("Result1",result1);
            returnIntent.putExtra("Result2",result2);
            returnIntent.putExtra("Result3",result3);

            returnIntent.putExtra("BarcodeFormat",codeFormat);
            returnIntent.putExtra("Icon",resIcon);
            // Together with finish(), this delivers RESULT_OK and the intent to the activity that
            // started the scanner for a result.
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            startActivity(new Intent(CameraScanner.this, ResultBarcodeActivity.class)
                    .putExtra("Result", result)
                    .putExtra("Result1", result1)
                    .putExtra("Result2", result2)
                    .putExtra("Result3", result3)
                    .putExtra("BarcodeFormat", codeFormat)
                    .putExtra("Icon", resIcon));
            // Finishing removes the scanner from the back stack, so pressing back on the result
            // screen skips the camera.
            finish();
        }
    }


}
