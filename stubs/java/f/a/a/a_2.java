// Stand-in for a loading-dialog helper: one shown progress dialog, and a failure message.
package f.a.a;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows one loading dialog at a time: b shows it, c hides it, a hides it and toasts a failure.
 */
@SuppressWarnings("deprecation")
public class a_2 {

    private static ProgressDialog shownDialog;

    /**
     * Shows a loading dialog with the message, replacing any one shown.
     */
    public static void b(Context context, String message) {
        c();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        shownDialog = dialog;
    }

    /**
     * Hides the shown loading dialog, if any.
     */
    public static void c() {
        if (shownDialog != null) {
            if (shownDialog.isShowing()) {
                shownDialog.dismiss();
            }
            shownDialog = null;
        }
    }

    /**
     * Hides the loading dialog and shows the failure message.
     */
    public static void a(Context context, String message) {
        c();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
