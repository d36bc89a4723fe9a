package li.com.bobsonclinic.mobile.util;

import android.content.Context;
import android.widget.ImageView;

import com.veinhorn.scrollgalleryview.MediaLoader;

/**
 * Loads one image URL into the photo gallery's pages and thumbnails through the app's Picasso.
 */
public class PicassoImageLoader implements MediaLoader {

    private final String url;

    public PicassoImageLoader(String url) {
        this.url = url;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView) {
        BOBPicasso.getInstance().load(url).into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView) {
        // fit() waits for the thumbnail's size and scales the image down to it.
        BOBPicasso.getInstance().load(url).fit().centerCrop().into(thumbnailView);
    }
}
