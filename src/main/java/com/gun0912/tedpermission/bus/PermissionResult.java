/*
 * Mutable holder that pairs a granted flag with a list of permission names.
 */
package com.gun0912.tedpermission.bus;

import java.util.ArrayList;

public class PermissionResult {
    public boolean granted;
    public ArrayList<String> permissions;

    public PermissionResult(boolean granted, ArrayList<String> permissions) {
        this.granted = granted;
        this.permissions = permissions;
    }
}
