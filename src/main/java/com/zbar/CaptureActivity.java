/*
 * Scans a QR code from the live camera preview. The camera is opened in onResume and released in
 * onPause, so it is held only while the screen is in front. Each preview frame goes to
 * onPreviewFrame, and the first frame that decodes finishes the activity. A camera that cannot be
 * opened and the cancel button both end the activity with the cancel code.
 */
package com.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ru17.satview.R;

import java.io.IOException;

/**
 * The QR scanner: decodes the camera's preview frames; a code finishes with result 1 and its text in
 * UUIDStringResult, cancelling with result 2.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
    /**
     * Custom result codes, not RESULT_OK (-1), so callers must compare against these constants.
     */
    public static final int RESULT_SCANNED = 1;
    public static final int RESULT_CANCELLED = 2;
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.capture_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELLED);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELLED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Cleared first, so no frame reaches onPreviewFrame while the camera stops and is
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /** Decodes a preview frame (its luminance plane comes first); a frame without a code is skipped. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        // Reads the first width×height bytes as brightness for the whole frame, with no crop and
        // no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_SCANNED, new Intent().putExtra("UUIDStringResult", text));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            // Clears the reader's state so each frame is decoded on its own.
            reader.reset();
        }
    }
}
