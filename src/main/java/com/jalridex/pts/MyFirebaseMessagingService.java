/*
 * Receives Firebase Cloud Messaging messages and turns data payloads into notifications that open
 * MainActivity. Every data key and value is copied into the intent extras, so keys such as "t",
 * "c" and "id" reach MainActivity.onNewIntent, and "message" becomes the notification text. A
 * static counter gives each notification and its PendingIntent their own id within the process. As
 * a result, later pushes neither replace earlier notifications nor overwrite their extras.
 */
package com.jalridex.pts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalridex.olislibrary_v3.tool.JAVATool;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Starts at 2 and grows by one per notification. It resets whenever the process restarts.
     */
    private static int notificationId = 2;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Only data payloads produce a notification here; a notification payload is just logged.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            showNotification(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(Map<String, String> data) {

        //判斷推播的開關
        boolean isSend = JAVATool.getRecord(getApplicationContext()).getBoolean("push", true);

        // The "push" preference defaults to true. Type "4" is shown even when push is switched
        // off.
        if(isSend || "4".equals(data.get("t"))) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // CLEAR_TOP with SINGLE_TOP delivers the intent to the running MainActivity's
            // onNewIntent instead of creating a second instance.
            Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle mBundle = new Bundle();
            for (String key : data.keySet()) {
                mBundle.putString(key, data.get(key));
            }

            intent.putExtras(mBundle);
            // The request code differs per notification. FLAG_UPDATE_CURRENT therefore only
            // updates an intent with the same code, and older notifications keep their own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id and name are both the app name. Creating an already existing
                // channel again has no effect on its settings.
                NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = new NotificationCompat.Builder(this, getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setColor(0xFF0B5EBB)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(mBundle.getString("message"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mBundle.getString("message")))
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();

            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            // Post-increment: the first notification uses id 2 and the next uses id 3.
            notificationManager.notify(notificationId++, notification);
        }
    }


}
