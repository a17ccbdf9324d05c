// Stand-in for the AndPermission library's rationale: explains denied permissions to the user.
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Shown when some permissions are not granted; it must end with executor.execute() or cancel().
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
