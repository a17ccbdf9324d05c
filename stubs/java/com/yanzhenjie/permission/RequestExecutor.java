// Stand-in for the AndPermission library's request executor: lets a rationale go on or give up.
package com.yanzhenjie.permission;

/**
 * Handed to a Rationale: execute() goes on with the request, cancel() gives it up.
 */
public interface RequestExecutor {
    void execute();

    void cancel();
}
