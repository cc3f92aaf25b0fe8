package com.ru17.satview.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static final int CODE_MULTI_PERMISSION = 100;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /** The caller waiting for the answer to the latest request. */
    private static PermissionGrant pendingGrant;

    /**
     * Calls back at once when every permission is held; otherwise asks for the missing ones, and
     * the activity's answer, handed to requestPermissionsResult, calls back when they are granted.
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant, String[] permissions) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            return;
        }
        pendingGrant = grant;
        activity.requestPermissions(missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
    }

    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CODE_MULTI_PERMISSION || pendingGrant == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                pendingGrant = null;
                return;
            }
        }
        PermissionGrant grant = pendingGrant;
        pendingGrant = null;
        if (grantResults.length > 0) {
            grant.onPermissionGranted(requestCode);
        }
    }
}
