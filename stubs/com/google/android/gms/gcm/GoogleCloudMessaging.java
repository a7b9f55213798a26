/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is not served;
 * GCM itself is shut down). Only the members GoogleTool calls. register answers as the real
 * client does when the GCM service can't be reached: IOException("SERVICE_NOT_AVAILABLE").
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        // Each call gives a new object here, unlike the real GoogleCloudMessaging, which keeps a
        // single instance.
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
