package com.drarador.zyao.zidian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drarador.zyao.zidian.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the signed-in user across launches, as JSON in the "account" preferences, and shows
 * avatars through Universal Image Loader.
 */
public final class AccountStore {

    private static final String TAG = "AccountStore";
    private static final String PREFS_NAME = "account";
    private static final String KEY_USER = "user";

    private AccountStore() {
    }

    /**
     * The stored user, or a signed-out User when none is stored or the stored JSON is unreadable.
     */
    public static User load(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        if (json == null)
            return new User();
        try {
            JSONObject jo = JSON.parseObject(json);
            return jo != null ? new User(jo) : new User();
        } catch (JSONException ex) {
            Log.w(TAG, "stored user is not readable", ex);
            return new User();
        }
    }

    public static void saveUser(Context context, User user) {
        prefs(context).edit().putString(KEY_USER, user.toJson().toJSONString()).apply();
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
