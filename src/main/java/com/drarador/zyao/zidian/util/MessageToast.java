package com.drarador.zyao.zidian.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that can be taken down from anywhere: the latest one made is the current one, and
 * dismiss() cancels it. Used for loading messages that end when the reply comes.
 */
public class MessageToast {

    private static Toast current;

    private final Toast toast;

    private MessageToast(Toast toast) {
        this.toast = toast;
    }

    /**
     * Makes the toast and makes it the current one; it is shown by show().
     */
    public static MessageToast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        current = toast;
        return new MessageToast(toast);
    }

    public void show() {
        toast.show();
    }

    /**
     * Cancels the current toast, if there is one.
     */
    public static void dismiss() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
