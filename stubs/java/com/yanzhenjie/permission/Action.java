// Stand-in for the AndPermission library's action: told the permissions granted or denied.
package com.yanzhenjie.permission;

/**
 * Called with the outcome of a permission request.
 */
public interface Action<T> {
    void onAction(T data);
}
