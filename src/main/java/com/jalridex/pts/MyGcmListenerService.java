/*
 * Receives GCM push messages and passes each one unchanged to the GcmListenerService base handler.
 */
package com.jalridex.pts;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static int defaultValue = 2;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
    }
}
