/*
 * Decoding and detection run on AsyncTask's worker thread, and onPostExecute then passes the
 * joined text to the listener. The listener is read only when the result is delivered, so it must
 * be set before the task finishes.
 */
package app.scanner.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.InputStream;

/**
 * Reads the image at a Uri, recognizes its text and hands it to the listener on the main thread.
 * No image, or no text, gives "".
 */
public class TextRecognitionTask extends AsyncTask<Uri, Void, String> {

    public interface OnTextRecognizedListener {
        void onTextRecognized(String text);
    }

    public Context context;
    public OnTextRecognizedListener listener;

    public TextRecognitionTask(Context context) {
        this.context = context;
    }

    public void setListener(OnTextRecognizedListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Uri... uris) {
        // execute must be given at least one Uri; only the first is read, and it is read before
        // the try.
        Uri uri = uris[0];
        if (uri == null) {
            return "";
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The stream is closed once decoded; a null stream from the resolver throws here and
            // ends up as "".
            in.close();
            if (bitmap == null) {
                return "";
            }
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> blocks = new TextRecognizer.Builder(context).build().detect(frame);
            StringBuilder text = new StringBuilder();
            // Blocks are joined with newlines and none trails: blocks "A" and "B" give "A\nB", and
            // no blocks give "".
            for (int i = 0; i < blocks.size(); i++) {
                if (i > 0) {
                    text.append("\n");
                }
                text.append(blocks.valueAt(i).getValue());
            }
            return text.toString();
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri, also yields "", so callers cannot tell it
            // apart from an image with no text.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (listener != null) {
            listener.onTextRecognized(text);
        }
    }
}
