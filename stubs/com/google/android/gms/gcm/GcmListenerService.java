/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (play-services-gcm is not served).
 * Only what the app's MyGcmListenerService uses: a Service whose onMessageReceived(from, data)
 * subclasses override. No GCM messages arrive here.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
