// Stand-in for the camera code-scanner view library (not served by any registry): the scanner
// view that CameraScanner shows. It runs android.hardware.Camera's preview and decodes each
// preview frame with ZXing.
package k.a.a.b;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class a extends SurfaceView implements Camera.PreviewCallback {

    /** Receives a decoded scan. */
    public interface b_2 {
        void q(Result result);
    }

    public Camera camera;
    public b_2 resultHandler;
    public MultiFormatReader reader = new MultiFormatReader();

    public a(Context context) {
        super(context);
    }

    public void setResultHandler(b_2 handler) {
        resultHandler = handler;
    }

    /** Opens the camera and starts its preview, with this view as display and frame callback. */
    public void e() {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /** Stops the preview and releases the camera. */
    public void g() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes one NV21 frame (its luminance plane is the first width*height bytes). A frame with
     * no code is skipped. A decoded result goes to the handler once; the handler is then cleared,
     * so the caller sets it again (before e()) to scan more.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (resultHandler == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        b_2 handler = resultHandler;
        resultHandler = null;
        // Preview callbacks arrive on the looper of the thread that opened the camera (the main
        // thread here), so the handler is called directly.
        handler.q(result);
    }
}
