package com.drarador.zyao.zidian.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The signed-in account. A user id of zero or more means signed in, and -1 means nobody is. A VIP
 * level of -1 means not a VIP. Strings are never null.
 */
public class User {

    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_WECHAT = "wechat";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_VIP_LEVEL = "vipLevel";
    private static final String KEY_VIP_MESSAGE = "vipMessage";

    private int userId = -1;
    private String username = "";
    private String nickName = "";
    private String avatarUrl = "";
    private String wechat = "";
    private String phone = "";
    private int vipLevel = -1;
    private String vipMessage = "";

    /**
     * Nobody signed in.
     */
    public User() {
    }

    /**
     * A WeChat sign-in. The map is the one the sign-in callback delivers: "uid" (absent counts as
     * 0, so the account is signed in), "name" for the user and WeChat names, "iconurl" for the
     * avatar. The context is the screen that signed in.
     */
    public User(Context context, Map<String, String> data) {
        String uid = data.get(KEY_UID);
        userId = uid == null ? 0 : Integer.parseInt(uid.trim());
        username = text(data.get("name"));
        nickName = username;
        avatarUrl = text(data.get("iconurl"));
        wechat = username;
    }

    /**
     * A user from the dictionary service's reply, or from the JSON that toJson wrote. A missing
     * uid or vipLevel gives -1, a missing string gives "".
     */
    public User(JSONObject jo) {
        userId = jo.get(KEY_UID) != null ? jo.getIntValue(KEY_UID) : -1;
        username = text(jo.getString(KEY_USERNAME));
        nickName = text(jo.getString(KEY_NICKNAME));
        avatarUrl = text(jo.getString(KEY_AVATAR));
        wechat = text(jo.getString(KEY_WECHAT));
        phone = text(jo.getString(KEY_PHONE));
        vipLevel = jo.get(KEY_VIP_LEVEL) != null ? jo.getIntValue(KEY_VIP_LEVEL) : -1;
        vipMessage = text(jo.getString(KEY_VIP_MESSAGE));
    }

    /**
     * The same keys that User(JSONObject) reads, so the result reads back to an equal user.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        jo.put(KEY_UID, userId);
        jo.put(KEY_USERNAME, username);
        jo.put(KEY_NICKNAME, nickName);
        jo.put(KEY_AVATAR, avatarUrl);
        jo.put(KEY_WECHAT, wechat);
        jo.put(KEY_PHONE, phone);
        jo.put(KEY_VIP_LEVEL, vipLevel);
        jo.put(KEY_VIP_MESSAGE, vipMessage);
        return jo;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getWechat() {
        return wechat;
    }

    public String getPhone() {
        return phone;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getVipMessage() {
        return vipMessage;
    }
}
