/*
 * Checks and requests the camera and external-storage write permissions together for an activity.
 * requestCameraPermissions returns true at once when both are held. Otherwise it starts the system
 * request with REQUEST_CODE and returns false, and the activity learns the outcome in its
 * permission result callback for that code.
 */
package com.privizo.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class CameraPermissions {

    private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final int REQUEST_CODE = 5;

    public static boolean requestCameraPermissions(Activity baseActivity) {
        if (hasCameraPermissions(baseActivity)) {
            return true;
        }

        ActivityCompat.requestPermissions(baseActivity, PERMISSIONS, REQUEST_CODE);
        return false;
    }

    public static boolean hasCameraPermissions(Activity baseActivity) {
        // Below API 23 nothing is checked at runtime, so the method reports true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : PERMISSIONS) {
                int hasPerm = ContextCompat.checkSelfPermission(baseActivity, permission);
                if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
