// Stand-in for the PhotoView library's fling listener: told of a single-finger fling.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

/**
 * Told of a fling; returns true when it used the fling.
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
