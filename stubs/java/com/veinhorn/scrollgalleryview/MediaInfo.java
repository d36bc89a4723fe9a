// Stand-in for ScrollGalleryView's media item (the gallery library cannot be had here): one gallery
// entry, loaded through its loader.
package com.veinhorn.scrollgalleryview;

public class MediaInfo {

    private final MediaLoader mLoader;

    private MediaInfo(MediaLoader loader) {
        mLoader = loader;
    }

    public static MediaInfo mediaLoader(MediaLoader loader) {
        return new MediaInfo(loader);
    }

    MediaLoader getLoader() {
        return mLoader;
    }
}
