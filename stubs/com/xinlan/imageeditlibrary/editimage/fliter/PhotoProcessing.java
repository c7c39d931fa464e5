// Stand-in for the native image-filter library (not served by any registry): applies one of a few
// colour filters of its own to a bitmap's pixels. Index order matches AdUtils.drawableIds.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PhotoProcessing {

    /**
     * Returns the bitmap with filter index applied: 0 original (the bitmap itself), 1 grayscale,
     * 2 sepia, 3 black and white, 4 invert. Filters 1 to 4 return a new ARGB_8888 bitmap.
     */
    public static Bitmap filterPhoto(Bitmap bitmap, int index) {
        if (index == 0) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(pixels[i]);
            int red = Color.red(pixels[i]);
            int green = Color.green(pixels[i]);
            int blue = Color.blue(pixels[i]);
            int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
            switch (index) {
                case 1:
                    red = gray;
                    green = gray;
                    blue = gray;
                    break;
                case 2:
                    // Sepia on a white pixel: red 1.351 × 255 = 344 and green 1.203 × 255 = 306
                    // are clamped to 255, while blue 0.937 × 255 = 238 stays, giving 255, 255,
                    // 238.
                    int r = (int) (0.393 * red + 0.769 * green + 0.189 * blue);
                    int g = (int) (0.349 * red + 0.686 * green + 0.168 * blue);
                    int b = (int) (0.272 * red + 0.534 * green + 0.131 * blue);
                    red = Math.min(255, r);
                    green = Math.min(255, g);
                    blue = Math.min(255, b);
                    break;
                case 3:
                    int value = gray < 128 ? 0 : 255;
                    red = value;
                    green = value;
                    blue = value;
                    break;
                case 4:
                    red = 255 - red;
                    green = 255 - green;
                    blue = 255 - blue;
                    break;
            }
            pixels[i] = Color.argb(alpha, red, green, blue);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
