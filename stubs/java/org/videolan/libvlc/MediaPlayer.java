// Stand-in for the libVLC player (a native renderer that cannot be had here). It renders nothing.
// play() checks in the background that the media's location can be reached (a file that exists, an
// HTTP(S) address that answers below 400, or a stream host that accepts a connection) and then
// delivers, on the main thread, the events a player would: Opening, then Playing, Vout and a
// TimeChanged each second while it plays; or EncounteredError and Stopped when the location is
// empty or unreachable. stop() delivers Stopped. Events of a released player or LibVLC are dropped.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    private static final String TAG = "MediaPlayer";
    private static final int TIMEOUT_MS = 5000;

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int Vout = 0x114;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC mLibVLC;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mListener;
    private Media mMedia;
    private boolean mPlaying;
    private boolean mStarted;
    private volatile boolean mReleased;
    /** Bumped by play() and stop(), so results of an older play() are ignored. */
    private int mSession;

    public MediaPlayer(LibVLC libVLC) {
        mLibVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void play() {
        final int session = ++mSession;
        final Uri uri = mMedia != null ? mMedia.getUri() : null;
        mStarted = true;
        deliver(new Event(Event.Opening));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = checkLocation(uri);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != mSession || mLibVLC.isReleased()) return;
                        if (error == null) {
                            startClock(session);
                        } else {
                            Log.d(TAG, "cannot open " + uri + ": " + error);
                            mStarted = false;
                            deliver(new Event(Event.EncounteredError));
                            deliver(new Event(Event.Stopped));
                        }
                    }
                });
            }
        }, "MediaPlayer-open").start();
    }

    public void stop() {
        mSession++;
        mPlaying = false;
        if (mStarted) {
            mStarted = false;
            deliver(new Event(Event.Stopped));
        }
    }

    /** Stops the player; a released player delivers no more events. */
    public void release() {
        stop();
        mReleased = true;
    }

    private void startClock(final int session) {
        mPlaying = true;
        deliver(new Event(Event.Playing));
        if (mVout.mAttached) deliver(new Event(Event.Vout));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != mSession || mLibVLC.isReleased()) return;
                deliver(new Event(Event.TimeChanged));
                mMainHandler.postDelayed(this, 1000);
            }
        });
    }

    /** Posts the event to the main thread; dropped there if the LibVLC was released meanwhile. */
    private void deliver(final Event event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLibVLC.isReleased() || mReleased || mListener == null) return;
                mListener.onEvent(event);
            }
        });
    }

    /** Returns null when the location can be opened, else the reason. Runs off the main thread. */
    private static String checkLocation(Uri uri) {
        if (uri == null || uri.toString().trim().isEmpty()) return "empty location";
        String scheme = uri.getScheme();
        try {
            if (scheme == null || scheme.equals("file")) {
                return new File(uri.getPath()).isFile() ? null : "no such file";
            }
            if (scheme.equals("http") || scheme.equals("https")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try {
                    int code = conn.getResponseCode();
                    return code < 400 ? null : "HTTP " + code;
                } finally {
                    conn.disconnect();
                }
            }
            int port = uri.getPort();
            if (port < 0) port = scheme.equals("rtsp") ? 554 : scheme.equals("rtmp") ? 1935 : -1;
            if (uri.getHost() == null || port < 0) return "unsupported location";
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MS);
            } finally {
                socket.close();
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return e.toString();
        }
    }

    private static class VideoOutput implements IVLCVout {
        private final List<Callback> mCallbacks = new ArrayList<Callback>();
        private SurfaceView mView;
        private boolean mAttached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mView = videoSurfaceView;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            if (mView == null) throw new IllegalStateException("no video view set");
            if (mAttached) return;
            mAttached = true;
            for (Callback cb : new ArrayList<Callback>(mCallbacks)) cb.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!mAttached) return;
            mAttached = false;
            for (Callback cb : new ArrayList<Callback>(mCallbacks)) cb.onSurfacesDestroyed(this);
        }
    }
}
