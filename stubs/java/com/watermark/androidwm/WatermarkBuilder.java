// Stand-in for the watermark library's builder: draws a text watermark on a copy of a bitmap.
package com.watermark.androidwm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.watermark.androidwm.bean.WatermarkText;

/**
 * Builds a watermark: create(context, background), then loadWatermarkText(text),
 * setTileMode(tile), and getWatermark() to draw it.
 */
public class WatermarkBuilder {

    private final Bitmap background;
    private WatermarkText text;
    private boolean tile;

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    /**
     * The context is not needed: the text size scales with the bitmap width.
     */
    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(background);
    }

    public WatermarkBuilder loadWatermarkText(WatermarkText text) {
        this.text = text;
        return this;
    }

    /**
     * True repeats the text over the whole bitmap.
     */
    public WatermarkBuilder setTileMode(boolean tile) {
        this.tile = tile;
        return this;
    }

    /**
     * Draws the text on a mutable ARGB_8888 copy of the background; the background is untouched.
     */
    public Watermark getWatermark() {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (text != null) {
            text.draw(new Canvas(result), tile);
        }
        return new Watermark(result);
    }
}
