// Stand-in for the PhotoView library's tap listener: told where the photo was tapped.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Told of a single tap; x and y are fractions (0-1) of the view's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
