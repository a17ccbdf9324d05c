/*
 * Shows a zoomable PhotoView holding the app icon and builds a WeChat ShareAction for the image
 * URL at the position extra. Photo taps are ignored and every single fling is reported as handled.
 * Share results come back as toasts through a listener that holds the activity only weakly.
 */
package com.drarador.zyao.zidian.controller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

public class SimpleSampleActivity extends AppCompatActivity {

    private PhotoView photoView;
    /**
     * Kept as a field so the listener built in onCreate stays reachable from the activity.
     */
    private UMShareListener shareListener;
    private String imgUrl;
    private int position;

    /**
     * Holds the activity through a WeakReference, so the listener never keeps it alive; each
     * callback does nothing once the reference is cleared.
     */
    private static class SampleShareListener implements UMShareListener {

        private WeakReference<SimpleSampleActivity> activityRef;

        private SampleShareListener(SimpleSampleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            // WeChat favorites get a different toast text from every other platform's result.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel( SHARE_MEDIA platform) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress);
        // The position defaults to 0, and get(position) throws if getImageUrls() has no entry at
        // that index.
        position = getIntent().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        imgUrl = App.getInstance().getImageUrls().get(position);

        UMImage md = new UMImage(SimpleSampleActivity.this,imgUrl);
        // The image is its own thumbnail.
        md.setThumb(md);

        shareListener = new SimpleSampleActivity.SampleShareListener(SimpleSampleActivity.this);
        ShareAction shareAtion = new ShareAction(SimpleSampleActivity.this);
        shareAtion.withMedia(md);
        shareAtion.setPlatform(SHARE_MEDIA.WEIXIN);
        shareAtion.setCallback(shareListener);

        // The layout is set here, so iv_photo is looked up in activity_simple.
        setContentView(R.layout.activity_simple);
        photoView = (PhotoView) findViewById(R.id.iv_photo);
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        // The view shows the launcher icon drawable; imgUrl is used only for the share media.
        photoView.setImageDrawable(icon);

        photoView.setOnPhotoTapListener(new PhotoTapListener());
        photoView.setOnSingleFlingListener(new FlingListener());
    }

    /**
     * Taps on the photo are accepted and do nothing.
     */
    private class PhotoTapListener implements OnPhotoTapListener {

        @Override
        public void onPhotoTap(ImageView view, float x, float y) {

        }
    }


    private class FlingListener implements OnSingleFlingListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }

}
