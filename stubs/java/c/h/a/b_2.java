// Stand-in for the watermark library's builder: draws a text watermark on a copy of a bitmap.
package c.h.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import c.h.a.c.d_2;

/**
 * Builds a watermark: a(context, background), then a(text), a(tile), and a() to draw it.
 */
public class b_2 {

    private final Bitmap background;
    private d_2 text;
    private boolean tile;

    private b_2(Bitmap background) {
        this.background = background;
    }

    /**
     * The context is not needed: the text size scales with the bitmap width.
     */
    public static b_2 a(Context context, Bitmap background) {
        return new b_2(background);
    }

    public b_2 a(d_2 text) {
        this.text = text;
        return this;
    }

    /**
     * True repeats the text over the whole bitmap.
     */
    public b_2 a(boolean tile) {
        this.tile = tile;
        return this;
    }

    /**
     * Draws the text on a mutable ARGB_8888 copy of the background; the background is untouched.
     */
    public a_2 a() {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (text != null) {
            text.draw(new Canvas(result), tile);
        }
        return new a_2(result);
    }
}
