/*
 * Stand-in for CameraKit's com.wonderkiln.camerakit.CameraView (the library is not served by
 * Maven Central, and a camera is a device the JVM host doesn't have). Only the members the app
 * calls: setPermissions, addCameraKitListener, start, stop, toggleFacing, captureImage.
 * The "preview" is what this view draws while started: a plain scene whose colour and label tell
 * the back camera from the front one (nothing while stopped). captureImage draws that preview
 * into a bitmap, compresses it to a real JPEG and hands it to the listeners, after the call
 * returns, as a device delivers a picture.
 */
package com.wonderkiln.camerakit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    /** Permission modes: 0 needs camera and microphone, 1 asks for the microphone later, 2 (PICTURE) only takes stills. */
    private static final int PERMISSIONS_STRICT = 0;

    private final List<CameraKitEventListenerAdapter> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int permissions = PERMISSIONS_STRICT;
    private boolean front = false;
    private boolean started = false;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void addCameraKitListener(CameraKitEventListenerAdapter listener) {
        listeners.add(listener);
    }

    /** Opens the camera if the app holds the permissions its mode needs; otherwise the preview stays dark. */
    public void start() {
        // Missing permissions leave the preview dark here; CameraKit's own start asks the user for
        // them.
        started = granted(Manifest.permission.CAMERA)
                && (permissions != PERMISSIONS_STRICT || granted(Manifest.permission.RECORD_AUDIO));
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    public void toggleFacing() {
        front = !front;
        invalidate();
    }

    /** Takes a picture of the running preview; a stopped camera takes none. */
    public void captureImage() {
        if (!started)
            return;
        int width = getWidth() > 0 ? getWidth() : 640, height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPreview(new Canvas(bitmap), width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final CameraKitImage image = new CameraKitImage(out.toByteArray());
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraKitEventListenerAdapter listener : new ArrayList<>(listeners))
                    listener.onImage(image);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started)
            drawPreview(canvas, getWidth(), getHeight());
    }

    private void drawPreview(Canvas canvas, int width, int height) {
        canvas.drawColor(front ? Color.rgb(0xC0, 0x80, 0x60) : Color.rgb(0x30, 0x70, 0x90));
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12, height / 12f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(front ? "FRONT" : "BACK", width / 2f, height / 2f, paint);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
