// Stand-in for the watermark library's result: the watermarked bitmap.
package c.h.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A finished watermark, built by b_2.a().
 */
public class a_2 {

    private final Bitmap bitmap;

    a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Shows the watermarked bitmap in the view.
     */
    public void a(ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}
