package com.drarador.zyao.zidian.controller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import c.g.c.i_2;
import c.g.c.m.b_2;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

/**
 * Shows a PhotoView holding the launcher icon. The share objects for the image URL at position are
 * built only as locals in onCreate.
 */
public class SimpleSampleActivity extends AppCompatActivity {

    private PhotoView photoView;
    private i_2 shareListener;
    private String imgUrl;
    private int position;

    /**
     * Same weak-reference pattern as the listener in SimpleImageActivity, so share callbacks do
     * not hold the activity.
     */
    private static class SampleShareListener implements i_2 {

        private WeakReference<SimpleSampleActivity> activityRef;

        private SampleShareListener(SimpleSampleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a(b_2 platform) {
        }

        @Override
        public void b(b_2 platform) {
            if (activityRef.get() == null) return;
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void a(b_2 platform, Throwable t) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void c( b_2 platform) {
            if (activityRef.get() == null) return;
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress);
        position = getIntent().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        // Position defaults to 0 and must be within getImageUrls().
        imgUrl = (String) App.getInstance().getImageUrls().get(position);

        c.g.c.q.d_2 md = new c.g.c.q.d_2(SimpleSampleActivity.this,imgUrl);
        md.a(md);

        shareListener = new SimpleSampleActivity.SampleShareListener(SimpleSampleActivity.this);
        c.g.c.c_2 shareAtion = new c.g.c.c_2(SimpleSampleActivity.this);
        shareAtion.a(md);
        shareAtion.a(b_2.WEIXIN);
        shareAtion.a(shareListener);

        // The PhotoView lookup below depends on this layout being set first.
        setContentView(R.layout.activity_simple);
        photoView = (PhotoView) findViewById(R.id.iv_photo);
        Drawable bitmap = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        photoView.setImageDrawable(bitmap);

        photoView.setOnPhotoTapListener(new PhotoTapListener());
        photoView.setOnSingleFlingListener(new FlingListener());
    }

    private class PhotoTapListener implements OnPhotoTapListener {

        /**
         * Taps are deliberately ignored.
         */
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {

        }
    }


    private class FlingListener implements OnSingleFlingListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning true consumes every single fling.
            return true;
        }
    }

}
