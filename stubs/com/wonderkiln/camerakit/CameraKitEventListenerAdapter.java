/*
 * Stand-in for CameraKit's com.wonderkiln.camerakit.CameraKitEventListenerAdapter (the library is
 * not served by Maven Central). Listeners override the events they want; CameraView calls
 * onImage(CameraKitImage) with each captured picture.
 */
package com.wonderkiln.camerakit;

public class CameraKitEventListenerAdapter {
    public void onImage(CameraKitImage image) {
    }
}
