// Stand-in for the Umeng share SDK's image media: an image given by its URL, with a thumbnail.
package c.g.c.q;

import android.content.Context;

/**
 * An image to share, named by URL. The share action reads it through getImageUrl().
 */
public class d_2 {

    private final String url;
    private d_2 thumb;

    public d_2(Context context, String url) {
        this.url = url;
    }

    /**
     * Sets the thumbnail. The app passes the image itself.
     */
    public void a(d_2 thumb) {
        this.thumb = thumb;
    }

    /**
     * The image URL; an empty one falls back to the thumbnail's URL. May be null or empty.
     */
    public String getImageUrl() {
        if ((url == null || url.isEmpty()) && thumb != null) {
            return thumb.url;
        }
        return url;
    }
}
