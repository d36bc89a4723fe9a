// Stand-in for EasyVideoPlayer's callback (the player view, a renderer, cannot be had here): what a
// player reports to its host.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);
}
