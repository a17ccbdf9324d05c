/*
 * Hosts a ViewPager filled by ZoomPagerAdapter and prepares a share of the first original image
 * URL in App, offering three WEIXIN targets. The ShareAction is built once in onCreate, and
 * openShareBoard opens it as a centered board with plain items. Share outcomes reach
 * ShareListener, which shows a toast only while the activity still exists.
 */
package com.drarador.zyao.zidian.controller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.view.ZoomPagerAdapter;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.lang.ref.WeakReference;

public class ZoomImageViewActivity extends FragmentActivity {

    private ViewPager viewPager;

    private ShareAction shareAction;
    private UMShareListener shareListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI after super, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        ZoomPagerAdapter adapter = new ZoomPagerAdapter(this);
        viewPager.setAdapter(adapter);

        shareListener = new ShareListener(this);
        // Always uses index 0, whichever page is displayed, and an empty list throws here.
        String imageUrl = App.getInstance().getOriginalImageUrls().get(0);
        UMImage image;

        image = new UMImage(this, imageUrl);

        shareAction = new ShareAction(this);
        // The board lists only these three targets. onResult shows WEIXIN_FAVORITE as a favorite
        // and the other two as shares.
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE);
        shareAction.withMedia(image);
        shareAction.setCallback(shareListener);
    }

    public void onShareStart(){
    }

    /**
     * Requires onCreate to have built shareAction, and reopens that same action on every call.
     */
    public void openShareBoard(){
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareAction.open(config);
    }

    /**
     * Holds the activity weakly so a late share callback does not keep it alive, and each callback
     * returns early once the activity is collected.
     */
    private static class ShareListener implements UMShareListener{

        private WeakReference<ZoomImageViewActivity> activityRef;

        private ShareListener(ZoomImageViewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (activityRef.get() == null) return;
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), share_media + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), share_media + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), share_media + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}
