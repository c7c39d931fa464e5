// Stand-in for Play services vision (not served by any registry): one block of text that the
// text recognizer stand-in got from Debian's tesseract.
package com.google.android.gms.vision.text;

public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
