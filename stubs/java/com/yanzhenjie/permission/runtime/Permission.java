// Stand-in for the AndPermission library's permission-name helper: readable names for a dialog.
package com.yanzhenjie.permission.runtime;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns permissions into names a user can read, e.g. storage permissions into "存储".
 */
public class Permission {

    /**
     * One name per group, in the order first met, without duplicates. Permissions without a
     * Chinese name give the last segment of their name, e.g. "RECORD_AUDIO".
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                names.add("存储");
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                names.add("相机");
            } else {
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        return new ArrayList<>(names);
    }
}
