/*
 * Stand-in for TedPermission's com.gun0912.tedpermission.TedPermission (the served 3.x has no
 * TedPermission.with(Context), so the 2.x builder calls the app makes are written here).
 * check() tells the listener at once when every permission is held; otherwise it starts
 * TedPermissionActivity (a transparent activity of this stand-in, declared in the app's manifest),
 * which shows the rationale, asks the system for the missing permissions, shows the denied
 * message with a way to the app's settings, and reports to the listener.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private PermissionListener listener;
        private final Intent intent;

        Builder(Context context) {
            this.context = context;
            intent = new Intent(context, TedPermissionActivity.class);
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRationaleTitle(String text) {
            intent.putExtra(TedPermissionActivity.RATIONALE_TITLE, text);
            return this;
        }

        public Builder setRationaleMessage(String text) {
            intent.putExtra(TedPermissionActivity.RATIONALE_MESSAGE, text);
            return this;
        }

        public Builder setRationaleConfirmText(String text) {
            intent.putExtra(TedPermissionActivity.RATIONALE_CONFIRM, text);
            return this;
        }

        public Builder setDeniedTitle(String text) {
            intent.putExtra(TedPermissionActivity.DENIED_TITLE, text);
            return this;
        }

        public Builder setDeniedMessage(String text) {
            intent.putExtra(TedPermissionActivity.DENIED_MESSAGE, text);
            return this;
        }

        public Builder setDeniedCloseButtonText(String text) {
            intent.putExtra(TedPermissionActivity.DENIED_CLOSE, text);
            return this;
        }

        public Builder setGotoSettingButtonText(String text) {
            intent.putExtra(TedPermissionActivity.GOTO_SETTING, text);
            return this;
        }

        public void check() {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            // With no permissions set, this reports granted at once, and a null listener is
            // skipped; the library throws for either.
            if (missing.isEmpty()) {
                if (listener != null)
                    listener.onPermissionGranted();
                return;
            }
            intent.putExtra(TedPermissionActivity.PERMISSIONS, missing.toArray(new String[0]));
            intent.putExtra(TedPermissionActivity.LISTENER, TedPermissionActivity.register(listener));
            if (!(context instanceof android.app.Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
