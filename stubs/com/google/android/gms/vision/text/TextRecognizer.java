// Stand-in for Play services vision (not served by any registry): the text recognizer hands the
// frame's bitmap to Debian's tesseract (package tesseract-ocr) and gives one block per paragraph.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TextRecognizer {

    private final Context context;

    private TextRecognizer(Context context) {
        this.context = context;
    }

    /** Runs tesseract on the frame's bitmap; each non-empty paragraph of its output is a block. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File png = null;
        try {
            png = File.createTempFile("frame", ".png", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(png);
            frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            ProcessBuilder builder = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout");
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            if (process.waitFor() != 0) {
                return blocks;
            }

            // Blank lines split the output, so blocks are keyed 0, 1, 2 in reading order and carry
            // only text, without the bounding boxes and lines that Play services blocks have.
            for (String paragraph : text.toString("UTF-8").split("\\n\\s*\\n")) {
                paragraph = paragraph.trim();
                if (!paragraph.isEmpty()) {
                    blocks.append(blocks.size(), new TextBlock(paragraph));
                }
            }
        } catch (Exception e) {
            return new SparseArray<>();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return blocks;
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
