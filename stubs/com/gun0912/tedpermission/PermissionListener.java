/*
 * Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener (the served 3.x has
 * no TedPermission.with(Context), so the 2.x API the app calls is written here). Told whether all
 * the asked permissions are held, or which were denied.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
