// Stand-in for the AndPermission library's runtime request: checks permissions and answers.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A runtime permission request. No system dialog can be shown by a stand-in, so the device's
 * current grant state is the answer: all granted calls the granted action (onGranted) with the
 * permissions; otherwise the rationale, if set, decides whether to re-check (execute) or give up
 * (cancel), and without one the denied action (onDenied) gets the denied permissions.
 */
public class PermissionRequest {

    private final Context context;
    private List<String> permissions = new ArrayList<>();
    private Rationale<List<String>> rationale;
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = new ArrayList<>(Arrays.asList(permissions));
        return this;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.grantedAction = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.deniedAction = denied;
        return this;
    }

    public void start() {
        final List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            answerGranted();
        } else if (rationale != null) {
            rationale.showRationale(context, denied, new RequestExecutor() {
                @Override
                public void execute() {
                    List<String> stillDenied = deniedPermissions();
                    if (stillDenied.isEmpty()) {
                        answerGranted();
                    } else {
                        answerDenied(stillDenied);
                    }
                }

                @Override
                public void cancel() {
                    answerDenied(denied);
                }
            });
        } else {
            answerDenied(denied);
        }
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!AndPermission.isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void answerGranted() {
        if (grantedAction != null) {
            grantedAction.onAction(new ArrayList<>(permissions));
        }
    }

    private void answerDenied(List<String> denied) {
        if (deniedAction != null) {
            deniedAction.onAction(denied);
        }
    }
}
