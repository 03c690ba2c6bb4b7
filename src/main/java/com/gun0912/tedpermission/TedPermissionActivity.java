/*
 * Takes the permission array from its launching intent and asks the system for all of it in
 * onCreate. When the answer comes, it checks each permission itself, posts one PermissionResult
 * listing the missing ones, and closes.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.bus.MainThreadBus;
import com.gun0912.tedpermission.bus.PermissionResult;

import java.util.ArrayList;

/**
 * Translucent screen that requests the permissions from the system, posts the outcome on
 * MainThreadBus and closes.
 */
public class TedPermissionActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * Kept from the intent so the result loop checks what was asked for, not the requested array
     * the system hands back.
     */
    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        // Read back from the system, so a cancelled request counts as denied.
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // granted is true only when denied is empty: asking for CAMERA and CALL_PHONE with only
        // CAMERA granted posts false with [CALL_PHONE].
        MainThreadBus.getInstance().post(new PermissionResult(denied.isEmpty(), denied));
        finish();
    }
}
