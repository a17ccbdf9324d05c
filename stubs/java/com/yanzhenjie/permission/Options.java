// Stand-in for the AndPermission library's options: picks the kind of request (runtime only).
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Returned by AndPermission.with; runtime() starts a runtime permission request.
 */
public class Options {

    private final Context context;

    Options(Context context) {
        this.context = context;
    }

    public PermissionRequest runtime() {
        return new PermissionRequest(context);
    }
}
