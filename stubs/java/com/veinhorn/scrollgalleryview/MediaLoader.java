// Stand-in for ScrollGalleryView's loader interface (the gallery library cannot be had here): how
// the gallery gets an image into a page and into a thumbnail.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {

    void loadMedia(Context context, ImageView imageView);

    void loadThumbnail(Context context, ImageView thumbnailView);
}
