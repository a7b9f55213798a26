/*
 * Stand-in for CameraKit's com.wonderkiln.camerakit.CameraKitImage (the library is not served by
 * Maven Central, and the camera is a device). One captured picture as JPEG bytes, as
 * CameraView.captureImage() hands it to its listeners.
 */
package com.wonderkiln.camerakit;

public class CameraKitImage {
    private final byte[] jpeg;

    CameraKitImage(byte[] jpeg) {
        this.jpeg = jpeg;
    }

    public byte[] getJpeg() {
        return jpeg;
    }
}
