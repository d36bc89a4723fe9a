// Stand-in for EasyVideoPlayer (a video player view, a renderer that cannot be had here). It renders
// no video: it shows its state and source as text. setSource() reports onPreparing, checks in the
// background that the source can be reached (a file that exists, or an HTTP(S) address that answers
// below 400), then reports onPrepared and starts playing, or reports onError. pause() stops playing.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class EasyVideoPlayer extends FrameLayout {

    private static final int TIMEOUT_MS = 5000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextView mStatus;
    private EasyVideoCallback mCallback;
    private Uri mSource;
    private boolean mPlaying;
    /** Bumped by each setSource(), so the result of an older check is ignored. */
    private int mSession;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mStatus = new TextView(context);
        mStatus.setTextColor(Color.WHITE);
        mStatus.setGravity(Gravity.CENTER);
        addView(mStatus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(EasyVideoCallback callback) {
        mCallback = callback;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setSource(final Uri source) {
        final int session = ++mSession;
        mSource = source;
        mPlaying = false;
        mStatus.setText("Preparing " + source);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == mSession && mCallback != null) mCallback.onPreparing(EasyVideoPlayer.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Exception error = checkSource(source);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != mSession) return;
                        if (error == null) {
                            mPlaying = true;
                            mStatus.setText("Playing " + source);
                            if (mCallback != null) mCallback.onPrepared(EasyVideoPlayer.this);
                        } else {
                            mStatus.setText("Error: " + error.getMessage());
                            if (mCallback != null) mCallback.onError(EasyVideoPlayer.this, error);
                        }
                    }
                });
            }
        }, "EasyVideoPlayer-prepare").start();
    }

    public void pause() {
        if (!mPlaying) return;
        mPlaying = false;
        mStatus.setText("Paused " + mSource);
    }

    /** Returns null when the source can be opened, else the failure. Runs off the main thread. */
    private static Exception checkSource(Uri uri) {
        try {
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equals("file")) {
                if (new File(uri.getPath()).isFile()) return null;
                return new FileNotFoundException(uri.toString());
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            try {
                int code = conn.getResponseCode();
                return code < 400 ? null : new IOException("HTTP " + code + " for " + uri);
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return e;
        }
    }
}
