/*
 * Part of the TedPermission stand-in (see TedPermission.java); it replaces the library's own
 * transparent permission activity and is declared in the app's manifest. It shows the rationale
 * (if any), asks the system for the permissions it was started with, and on a denial shows the
 * denied message with a close button and a button to the app's settings. Then it reports to the
 * listener that TedPermission registered under the id in its intent, and finishes.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TedPermissionActivity extends Activity {
    static final String PERMISSIONS = "permissions", LISTENER = "listener",
            RATIONALE_TITLE = "rationale_title", RATIONALE_MESSAGE = "rationale_message", RATIONALE_CONFIRM = "rationale_confirm",
            DENIED_TITLE = "denied_title", DENIED_MESSAGE = "denied_message", DENIED_CLOSE = "denied_close", GOTO_SETTING = "goto_setting";
    private static final int REQUEST = 10;
    private static final Map<Integer, PermissionListener> listeners = new HashMap<>();
    private static int nextId = 0;

    static synchronized int register(PermissionListener listener) {
        listeners.put(++nextId, listener);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        if (savedInstanceState != null)
            return;
        String message = getIntent().getStringExtra(RATIONALE_MESSAGE);
        if (message == null) {
            request();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(RATIONALE_TITLE))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text(RATIONALE_CONFIRM, android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .show();
    }

    private void request() {
        requestPermissions(getIntent().getStringArrayExtra(PERMISSIONS), REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST)
            return;
        final ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        String message = getIntent().getStringExtra(DENIED_MESSAGE);
        if (denied.isEmpty() || message == null) {
            report(denied);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(DENIED_TITLE))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(text(DENIED_CLOSE, android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(denied);
                    }
                })
                .setPositiveButton(text(GOTO_SETTING, android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The denial is reported as soon as the settings screen opens, so a
                        // permission granted there never reaches the listener; the TedPermission
                        // library instead opens the settings for a result and checks the
                        // permissions again when the user comes back.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                        report(denied);
                    }
                })
                .show();
    }

    private void report(List<String> denied) {
        PermissionListener listener;
        synchronized (TedPermissionActivity.class) {
            listener = listeners.remove(getIntent().getIntExtra(LISTENER, 0));
        }
        if (listener != null) {
            if (denied.isEmpty())
                listener.onPermissionGranted();
            else
                listener.onPermissionDenied(denied);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    private String text(String key, int fallback) {
        String text = getIntent().getStringExtra(key);
        return text != null ? text : getString(fallback);
    }
}
