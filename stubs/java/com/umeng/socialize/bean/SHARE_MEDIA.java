// Stand-in for the Umeng share SDK's platform enum: the three WeChat targets the app offers.
package com.umeng.socialize.bean;

/**
 * Share and sign-in platforms. The app compares name() and prints the constant in its toasts.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE
}
