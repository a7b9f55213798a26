/*
 * Wraps three Google Play services. Analytics hits go through one shared Tracker. Push
 * registration runs with the messaging client on a background AsyncTask. The fused location
 * provider's last known location is read once into static fields. InitGATool must run before
 * sendView or sendEvent, which otherwise send nothing and return false. registerGCM runs only
 * after checkPlayServices passes, and reports the registration ID through the listener on the main
 * thread. The coordinates stay 0.0 until a location callback delivers a non-null location.
 */
package com.jalridex.olislibrary_v3.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;

public class GoogleTool {
    /**
     * Null until InitGATool runs. It is shared by every send call, so a second InitGATool replaces
     * it for all callers.
     */
    public static Tracker tracker;

    public static void InitGATool(Context context, String trackID) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackID);
        tracker.enableAdvertisingIdCollection(true);
    }

    /**
     * easyStart and easyStop report the activity lifecycle straight to GoogleAnalytics and never
     * read tracker, so they can be called before InitGATool.
     */
    public static void easyStart(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    public static void easyStop(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    public static boolean sendView(String screenName) {
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            return true;
        }
        return false;
    }

    public static boolean sendEvent(String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
            return true;
        }
        return false;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-recoverable error it also shows
     * the library's error dialog over the activity but still returns false, so registerGCM skips
     * registration on that call.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            }
            return false;
        }
        return true;
    }

    public static void registerGCM(Activity activity, String SENDER_PROJECT_ID, OnRegisterGCMListener onRegisterGCMListener) {
        if (checkPlayServices(activity)) {
            GcmRegisterTask gcmRegisterTask = new GcmRegisterTask(activity, SENDER_PROJECT_ID, onRegisterGCMListener);
            gcmRegisterTask.execute();
        }
    }

    public interface OnRegisterGCMListener {
        void OnRegisterGCM(String GCMID);
    }

    /**
     * doInBackground runs the blocking register call off the main thread. onPostExecute, which
     * AsyncTask runs on the main thread, hands the result to the listener through notifyResult.
     */
    static class GcmRegisterTask extends AsyncTask<Void, Void, String> {
        private Activity activity;
        private String SENDER_PROJECT_ID;
        private OnRegisterGCMListener onRegisterGCMListener;

        public GcmRegisterTask(Activity activity, String SENDER_PROJECT_ID, OnRegisterGCMListener onRegisterGCMListener) {
            this.activity = activity;
            this.SENDER_PROJECT_ID = SENDER_PROJECT_ID;
            this.onRegisterGCMListener = onRegisterGCMListener;
        }

        @Override
        protected String doInBackground(Void... params) {
            return registerInBackground();
        }

        @Override
        protected void onPostExecute(String GCMID) {
            notifyResult(GCMID);
        }

        protected String registerInBackground() {
            // Returned as is when register throws IOException, so listeners receive the string -1,
            // not null, on that failure.
            String regID = "-1";
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
                regID = gcm.register(SENDER_PROJECT_ID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return regID;
        }

        protected void notifyResult(String GCMID) {
            super.onPostExecute(GCMID);
            if (onRegisterGCMListener != null) {
                onRegisterGCMListener.OnRegisterGCM(GCMID);
            }
        }
    }

    /**
     * The last coordinates seen. They are 0.0 until the first non-null location arrives and are
     * never cleared.
     */
    private static Double latitude=0.0;
    private static Double longitude=0.0;
    /**
     * Requests the last known location once and asks for no permission. The result arrives
     * asynchronously, so getLat and getLng called right after may still return earlier values. The
     * synchronized modifier covers only starting the request; the callback writes the fields
     * later, outside that lock.
     */
    public static synchronized void buildGoogleApiClient(Activity activity) {
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // Returns only when both permissions are missing; either one is enough to continue.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
            @Override
                    public void onSuccess(Location location) {
                        updateLocation(location);
                    }
                    public void updateLocation(Location location){
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                });
    }

    public static Double getLat(){
        return latitude;
    }

    public static Double getLng(){
        return longitude;
    }

}
