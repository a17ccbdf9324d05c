package com.drarador.zyao.zidian.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the app's update with the system DownloadManager and hands the finished APK to the
 * installer. Screens register while they live, so a finished download is caught while one is
 * open.
 */
public final class AppUtils {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The id of the update being downloaded, or -1.
     */
    private static long downloadId = -1;

    /**
     * One receiver per registered context, so unregister removes only that context's one.
     */
    private static final Map<Context, BroadcastReceiver> receivers =
            new HashMap<Context, BroadcastReceiver>();

    private AppUtils() {
    }

    /**
     * Saves the file under the public downloads folder with the URL's last path segment as its
     * name, with a notification that stays when it is done.
     */
    public static void downloadApk(Context context, String url, String title, String description) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                uri.getLastPathSegment());
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Registering the same context twice keeps the first receiver.
     */
    public static void register(Context context) {
        if (receivers.containsKey(context))
            return;
        BroadcastReceiver receiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The download provider is another app, so its broadcast needs an exported receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
        receivers.put(context, receiver);
    }

    /**
     * Does nothing for a context that is not registered.
     */
    public static void unregister(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    /**
     * Opens the installer for the update once its download completes. Other downloads are
     * ignored. The id is forgotten once handled, so two registered screens open it only once.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1 || id != downloadId)
                return;
            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Null unless the download succeeded.
            Uri apkUri = downloadManager.getUriForDownloadedFile(id);
            if (apkUri == null)
                return;
            downloadId = -1;
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, APK_TYPE);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
