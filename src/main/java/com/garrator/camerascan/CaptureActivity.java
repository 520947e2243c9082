/*
 * Scans a QR code from the live camera preview. onCreate sets a portrait SurfaceView as the whole
 * screen. The preview starts in onResume if the surface already exists, or in surfaceCreated if
 * the surface arrives later, so the later of the two starts it. Each preview frame goes through
 * onPreviewFrame until one decodes. The camera is then released and the screen finishes. onPause
 * also releases the camera, so each resume opens it again.
 */
package com.garrator.camerascan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrator.Common;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner. Shows the camera preview and decodes each preview frame (NV21) until a code is
 * found; a caller that started it for a result gets result 11 with the text under "BARCODE". The
 * CAMERA permission is checked by the caller.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The value is passed to setResult as the result code itself, not RESULT_OK, so a caller must
     * compare resultCode with 11.
     */
    public static int ResultCode_Barcode = 11;

    private Camera camera;
    private SurfaceView surfaceView;
    /**
     * This flag records whether the surface exists, because the camera is reopened on every resume
     * while the surface can outlive a pause.
     */
    private boolean hasSurface = false;
    private IntentSource source = IntentSource.NONE;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started for a result, the scan goes back to the caller.
        source = getCallingActivity() != null ? IntentSource.NATIVE_APP_INTENT : IntentSource.NONE;
        // Camera.open throws a RuntimeException when the camera cannot be opened, for example when
        // it is in use. The screen then closes without setting a result.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Common.ErrorLog("camera: " + e.getMessage());
            finish();
            return;
        }
        // The surface survives a pause, so surfaceCreated does not run again, and the preview must
        // be restarted here.
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses, so it is free for other users. It is
        // opened again in onResume.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startPreview(SurfaceHolder holder) {
        // The camera is null when opening failed or after a release, for example when the surface
        // is created after onPause.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview is turned for portrait. The frame bytes passed to
            // onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Common.ErrorLog("camera preview: " + e.getMessage());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // In an NV21 frame, the first width*height bytes are the luminance plane that
        // PlanarYUVLuminanceSource reads. The crop here covers the whole frame and is not
        // mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource luminance = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(luminance)));
        } catch (ReaderException e) {
            return; // no code in this frame: wait for the next one
        } finally {
            // finally runs on the no-code return as well as on success, so the reader starts clean
            // for every frame.
            reader.reset();
        }

        // Releasing clears the preview callback first, so no later frame reaches this method after
        // a code is found.
        releaseCamera();
        // When no activity is waiting for a result, the screen just closes and the scanned text is
        // dropped.
        if (source == IntentSource.NATIVE_APP_INTENT) {
            Intent intent = new Intent();
            intent.putExtra("BARCODE", result.getText());
            setResult(ResultCode_Barcode, intent);
        }
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before the preview stops and the camera is released, so no
            // frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the field to null makes a second call a no-op, as when onPause follows a
            // successful scan.
            camera = null;
        }
    }
}
