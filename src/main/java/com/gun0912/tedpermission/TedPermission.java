/*
 * Checks each requested permission against the context and, when none is missing, calls the
 * listener straight away. Otherwise it subscribes itself to MainThreadBus, launches
 * TedPermissionActivity in a new task with the full array, and waits for the PermissionResult that
 * screen posts. setPermissions and setPermissionListener must both be called before check.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.bus.MainThreadBus;
import com.gun0912.tedpermission.bus.PermissionResult;
import com.squareup.otto.Subscribe;

/**
 * Asks for runtime permissions. The listener hears at once when all are already granted;
 * otherwise TedPermissionActivity asks the system and posts the result back on MainThreadBus.
 */
public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * An empty array skips the loop and counts as all granted; the first missing permission sends
     * the whole array, so the screen asks for every one.
     */
    public void check() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                MainThreadBus.getInstance().register(this);
                context.startActivity(new Intent(context, TedPermissionActivity.class)
                        .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        listener.onPermissionGranted();
    }

    @Subscribe
    public void onPermissionResult(PermissionResult result) {
        // Unregistering first means a denied result ends the wait with no callback, and the next
        // check registers afresh.
        MainThreadBus.getInstance().unregister(this);
        if (result.granted) {
            listener.onPermissionGranted();
        }
    }
}
