// Stand-in for the image cropper library (not served by any registry): holds the cropper's
// guideline modes and its crop result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    /** When the crop window's guidelines show. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** The outcome of a crop: the cropped image's file. */
    public static class CropResult {
        public Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
