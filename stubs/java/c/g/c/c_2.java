// Stand-in for the Umeng share SDK's share action: shares text or an image URL to WeChat by intent.
package c.g.c;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import c.g.c.m.b_2;
import c.g.c.q.d_2;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * A share to WeChat. When WeChat is installed it starts ACTION_SEND to its package with the text,
 * or else the image URL, as plain text, and reports start then result; otherwise it reports an
 * error. No share board is drawn: opening the board shares at once.
 */
public class c_2 {

    private final Activity activity;
    private d_2 media;
    private String text;
    private b_2[] displayList;
    private b_2 platform;
    private i_2 listener;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    public c_2 a(d_2 media) {
        this.media = media;
        return this;
    }

    public c_2 a(b_2... displayList) {
        this.displayList = displayList;
        return this;
    }

    public c_2 a(String text) {
        this.text = text;
        return this;
    }

    public c_2 a(b_2 platform) {
        this.platform = platform;
        return this;
    }

    public c_2 a(i_2 listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the board with the config; the board is not drawn, so this shares.
     */
    public void a(ShareBoardConfig config) {
        e();
    }

    /**
     * Opens the board; the board is not drawn, so this shares.
     */
    public void d() {
        e();
    }

    /**
     * Shares to the set platform, else the first of the display list, else WEIXIN.
     */
    public void e() {
        b_2 target = platform;
        if (target == null) {
            target = displayList != null && displayList.length > 0 ? displayList[0] : b_2.WEIXIN;
        }
        if (!g_2.isWeChatInstalled(activity)) {
            if (listener != null) {
                listener.a(target, new IllegalStateException("未安装微信"));
            }
            return;
        }
        String content = text;
        if ((content == null || content.isEmpty()) && media != null) {
            content = media.getImageUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(g_2.WECHAT_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
        if (listener != null) {
            listener.a(target);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.a(target, e);
            }
            return;
        }
        if (listener != null) {
            listener.b(target);
        }
    }
}
