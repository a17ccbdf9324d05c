// Stand-in for a loading-dialog helper: one shown progress dialog, and a failure message.
package f.a.a;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows one loading dialog at a time: show shows it, dismiss hides it, showFailure hides it and
 * toasts a failure.
 */
@SuppressWarnings("deprecation")
public class LoadingDialog {

    private static ProgressDialog shownDialog;

    /**
     * Shows a loading dialog with the message, replacing any one shown.
     */
    public static void show(Context context, String message) {
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        shownDialog = dialog;
    }

    /**
     * Hides the shown loading dialog, if any.
     */
    public static void dismiss() {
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
    public static void showFailure(Context context, String message) {
        dismiss();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
