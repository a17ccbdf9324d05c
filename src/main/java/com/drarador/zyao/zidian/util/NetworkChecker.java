package com.drarador.zyao.zidian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device has a connected network, and tells the user when it has none.
 */
public class NetworkChecker {

    private static NetworkChecker instance;

    private final Context context;

    private NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Holds the application context. A new application, as in a new test, gets a new checker.
     */
    public static synchronized NetworkChecker getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext)
            instance = new NetworkChecker(appContext);
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showNetworkHint() {
        Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
    }
}
