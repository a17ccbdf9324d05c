// Stand-in for the PhotoView library's image view, as this app changed it (long-press menu).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.drarador.zyao.zidian.controller.ViewPagerActivity;

/**
 * An image view that reports taps and flings. With a ViewPagerActivity handed in, a long press
 * offers to save or share the image. It does not zoom.
 */
public class PhotoView extends AppCompatImageView {

    private OnPhotoTapListener photoTapListener;
    private OnSingleFlingListener singleFlingListener;
    private ViewPagerActivity viewPagerActivity;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                // Tap coordinates here are fractions of the view's own size, whereas PhotoView
                // measures them within the displayed image's bounds and sends taps outside the
                // image to a separate listener.
                photoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return singleFlingListener != null
                        && singleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // PhotoView passes a long press to the view's long-click listener, but this view
                // only opens the menu, and onTouchEvent never calls the superclass.
                showImageMenu();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        singleFlingListener = listener;
    }

    public void setViewPagerActivity(ViewPagerActivity activity) {
        viewPagerActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Save goes to the activity's downloadImage, share to its initShareBoard.
     */
    private void showImageMenu() {
        final ViewPagerActivity activity = viewPagerActivity;
        if (activity == null) {
            return;
        }
        String[] items = new String[]{"保存图片", "分享图片"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            activity.downloadImage(PhotoView.this);
                        } else {
                            activity.initShareBoard();
                        }
                    }
                })
                .show();
    }
}
