// Stand-in for the AndPermission library's entry point: runtime permission requests and checks.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Entry point: with(context).runtime() gives a runtime permission request.
 */
public class AndPermission {

    public static Options with(Context context) {
        return new Options(context);
    }

    /**
     * True when any of the permissions is not granted. A stand-in cannot ask the system, so it
     * cannot tell "denied for good" apart from "denied this time".
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return true;
            }
        }
        return false;
    }

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
