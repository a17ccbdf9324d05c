// Stand-in for the Umeng share SDK's platform enum: the three WeChat targets the app offers.
package c.g.c.m;

/**
 * Share and sign-in platforms. The app compares name() and prints the constant in its toasts.
 */
public enum b_2 {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE
}
