// Stand-in for the libVLC player (a native renderer that cannot be had here): a media item, that is
// the location a player opens.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    Uri getUri() {
        return mUri;
    }

    /** Drops the caller's reference; the stand-in holds no native memory, so nothing is freed. */
    public void release() {
    }
}
