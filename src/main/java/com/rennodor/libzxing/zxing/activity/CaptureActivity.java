/*
 * Opens the camera on the preview surface and decodes each preview frame with ZXing. The first
 * frame that decodes finishes the activity with RESULT_OK. The caller's extras are copied into the
 * result, so whatever it passed in comes back beside the scanned text. The camera is released when
 * the surface goes away or the activity pauses, whichever comes first. A camera that can't be
 * opened ends the activity with a toast.
 */
package com.rennodor.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rennodor.libzxing.R;

/**
 * Scans a QR code with the camera; the text found goes back to the caller as the "result" extra
 * (with the extras the caller started it with).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * Set once a code is read, so frames still arriving before finish() takes effect are ignored.
     */
    private boolean found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Turns only the on-screen preview to portrait; the frame bytes handed to
            // onPreviewFrame stay in sensor orientation and are decoded unrotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (found) {
            return;
        }
        // Reads the frame as one full-size luminance plane: the first width * height bytes of the
        // YUV preview frame are brightness, which is all ZXing needs.
        Camera.Size size = cam.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            // Throws NotFoundException when the frame holds no readable code.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            returnResult(result.getText());
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Resets the reader after every frame, found or not, so no state carries into the next
            // decode.
            reader.reset();
        }
    }

    private void returnResult(String text) {
        found = true;
        Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also released here because a pause need not destroy the surface; the null check in
        // releaseCamera makes the second call do nothing.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before release, so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
