/*
 * Stand-in for MagicalCamera's MagicalPermissions (com.frosquivel:magicalcamera is not served):
 * the permissions MagicalCamera needs before it starts the camera or the gallery. Like the real
 * one, it asks the user for those not yet granted, and the action waits for the next try.
 */
package com.frosquivel.magicalcamera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MagicalPermissions {

    private static final int REQUEST_PERMISSIONS = 7000;

    private final Activity activity;
    private final String[] permissions;

    public MagicalPermissions(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    boolean granted() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }
}
