// Stand-in for the watermark library's result: the watermarked bitmap.
package com.watermark.androidwm;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A finished watermark, built by WatermarkBuilder.getWatermark().
 */
public class Watermark {

    private final Bitmap bitmap;

    Watermark(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Shows the watermarked bitmap in the view.
     */
    public void setToImageView(ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}
