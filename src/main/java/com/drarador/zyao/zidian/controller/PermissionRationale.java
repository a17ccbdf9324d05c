/*
 * Builds and shows a dialog for an AndPermission request that needs a rationale, listing the
 * permissions asked for under a fixed explanation. The request stays paused until the user taps
 * one of the two buttons, which hand control back through the RequestExecutor.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * Explains, before the storage permission is asked for again, that saving images and downloading
 * the update need it. Going on asks again; cancelling ends the request as denied.
 */
public class PermissionRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions,
                              final RequestExecutor executor) {
        // Converts the raw permission strings into readable names, which are joined one per line
        // after the explanation.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = "保存图片和下载更新需要存储权限，请允许以下权限：\n"
                + TextUtils.join("\n", permissionNames);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside taps cannot close the dialog, so the request always ends in execute or
        // cancel rather than staying paused with neither called.
        builder.setCancelable(false);
        builder.setTitle("需要权限");
        builder.setMessage(message);
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.execute();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executor.cancel();
            }
        });
        builder.show();
    }
}
