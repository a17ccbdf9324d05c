// Stand-in for the Umeng share SDK's share API: the WeChat install check and WeChat sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Share API. No WeChat server can be reached, so sign-in answers with the account set through
 * setSignedInAccount (by a test or a run), or with an error when none is set.
 */
public class UMShareAPI {

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static UMShareAPI instance;
    private static Map<String, String> signedInAccount;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Sets the account that the next sign-ins return (keys as WeChat gives them, e.g. uid,
     * openid, name, iconurl); null makes sign-in fail.
     */
    public static synchronized void setSignedInAccount(Map<String, String> account) {
        signedInAccount = account;
    }

    static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the platform's app (WeChat for every platform here) is installed on the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isWeChatInstalled(activity);
    }

    /**
     * Signs in: start, then complete with a copy of the set account, or an error without one.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> account;
        synchronized (UMShareAPI.class) {
            account = signedInAccount == null ? null : new HashMap<String, String>(signedInAccount);
        }
        listener.onStart(platform);
        if (account != null) {
            listener.onComplete(platform, 0, account);
        } else {
            listener.onError(platform, 0, new IllegalStateException("未能获取微信账号，请重试"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in answers at once, so no activity result is awaited.
    }
}
