// Stand-in for the Mob tools' UI handler: runs a callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts messages to the main looper.
 */
public class UIHandler {

    /**
     * Sends an empty message with what to the main looper, where callback.handleMessage gets it.
     * Returns whether the message was queued.
     */
    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        return handler.sendEmptyMessage(what);
    }
}
