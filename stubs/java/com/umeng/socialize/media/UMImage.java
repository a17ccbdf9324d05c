// Stand-in for the Umeng share SDK's image media: an image given by its URL, with a thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, named by URL. The share action reads it through getImageUrl().
 */
public class UMImage {

    private final String url;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    /**
     * Sets the thumbnail. The app passes the image itself.
     */
    public void setThumb(UMImage thumb) {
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
