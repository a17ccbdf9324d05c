// Stand-in for the Mob SMS SDK's send hook: asked before a verification code is sent.
package cn.smssdk;

/**
 * Asked before a code is sent to the number; returning true stops the sending.
 */
public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
