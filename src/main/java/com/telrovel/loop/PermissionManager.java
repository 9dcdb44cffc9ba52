package com.telrovel.loop;

import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    /**
     * Asks only when not already granted. The answer arrives in the current activity's
     * onRequestPermissionsResult with PermissionRequestCode.
     */
    public static void requestPermission(String permissionName) {
        if (!PermissionManager.hasPermission(permissionName)) {
            final String[] permissionArray = { permissionName };
            UnityPlayer.currentActivity.requestPermissions(permissionArray, PermissionManager.PermissionRequestCode);
        }
    }

    public static boolean hasPermission(String permissionName) {
        // Before M, permissions are granted at install, so this reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        int permissionGranted = UnityPlayer.currentActivity.
                getApplicationContext().
                checkCallingOrSelfPermission(permissionName);

        return permissionGranted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * PoolNativeActivity handles only the answers that carry this code.
     */
    static final int PermissionRequestCode = 0;
}
