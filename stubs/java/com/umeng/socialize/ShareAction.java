// Stand-in for the Umeng share SDK's share action: shares text or an image URL to WeChat by intent.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * A share to WeChat. When WeChat is installed it starts ACTION_SEND to its package with the text,
 * or else the image URL, as plain text, and reports start then result; otherwise it reports an
 * error. No share board is drawn: opening the board shares at once.
 */
public class ShareAction {

    private final Activity activity;
    private UMImage media;
    private String text;
    private SHARE_MEDIA[] displayList;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the board with the config; the board is not drawn, so this shares.
     */
    public void open(ShareBoardConfig config) {
        share();
    }

    /**
     * Opens the board; the board is not drawn, so this shares.
     */
    public void open() {
        share();
    }

    /**
     * Shares to the set platform, else the first of the display list, else WEIXIN.
     */
    public void share() {
        SHARE_MEDIA target = platform;
        if (target == null) {
            target = displayList != null && displayList.length > 0 ? displayList[0] : SHARE_MEDIA.WEIXIN;
        }
        if (!UMShareAPI.isWeChatInstalled(activity)) {
            if (listener != null) {
                listener.onError(target, new IllegalStateException("未安装微信"));
            }
            return;
        }
        String content = text;
        if ((content == null || content.isEmpty()) && media != null) {
            content = media.getImageUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(UMShareAPI.WECHAT_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
        if (listener != null) {
            listener.onStart(target);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(target, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(target);
        }
    }
}
