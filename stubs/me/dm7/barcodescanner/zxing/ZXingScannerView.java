// Stand-in for the camera code-scanner view library (not served by any registry): the scanner
// view that CameraScanner shows. It runs android.hardware.Camera's preview and decodes each
// preview frame with ZXing.
package me.dm7.barcodescanner.zxing;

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

/**
 * Decodes every camera preview frame with ZXing and hands the first decoded result to the handler,
 * then ignores later frames until a handler is set again.
 */
public class ZXingScannerView extends SurfaceView implements Camera.PreviewCallback {

    /** Receives a decoded scan. */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    public Camera camera;
    public ResultHandler resultHandler;
    public MultiFormatReader reader = new MultiFormatReader();

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    /** Opens the camera and starts its preview, with this view as display and frame callback. */
    public void startCamera() {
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
    public void stopCamera() {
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
     * so the caller sets it again (before startCamera()) to scan more.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (resultHandler == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // This stub decodes the whole frame, unlike the library, which crops it to its framing
        // rectangle first.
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
        ResultHandler handler = resultHandler;
        resultHandler = null;
        // Preview callbacks arrive on the looper of the thread that opened the camera (the main
        // thread here), so the handler is called directly.
        handler.handleResult(result);
    }
}
