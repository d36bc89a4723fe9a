// Stand-in for the libVLC player (a native renderer that cannot be had here): the library instance
// that players belong to. It only remembers whether it was released; a released instance delivers
// no more player events.
package org.videolan.libvlc;

import android.util.Log;

import java.util.List;

public class LibVLC {

    private volatile boolean mReleased;

    /** The options tune the native renderer, which is absent; they are only logged. */
    public LibVLC(List<String> options) {
        Log.d("LibVLC", "options " + options);
    }

    public void release() {
        mReleased = true;
    }

    boolean isReleased() {
        return mReleased;
    }
}
