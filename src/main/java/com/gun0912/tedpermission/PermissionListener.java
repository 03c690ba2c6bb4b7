package com.gun0912.tedpermission;

/**
 * Hears from TedPermission once every requested permission is granted.
 */
public interface PermissionListener {

    void onPermissionGranted();
}
