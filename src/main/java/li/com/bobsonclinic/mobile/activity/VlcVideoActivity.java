/*
 * Plays the stream named by the launching intent's "url" extra through LibVLC onto a SurfaceView,
 * and rebuilds the player when playback stops. onResume and the retry button both call
 * createPlayer, which tears down any earlier player, builds a new LibVLC and MediaPlayer, attaches
 * the surface and starts playback; onPause and onDestroy release it. Player events from
 * MyPlayerListener and the steps of createPlayer post codes to one static Handler, which shows or
 * hides the loading dialog and the retry button and schedules a check that rebuilds the player
 * after 5 seconds unless the shared isPlaying flag is set. onNewLayout passes the video size to
 * setSize, which fits the surface to the screen.
 */
package li.com.bobsonclinic.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.viewer.CustomAlertDialogBuilder;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Activity that plays an online video
 */
public class VlcVideoActivity extends Activity implements IVLCVout.Callback {

    public final static String TAG = "VideoActivity";

    /**
     * Not read anywhere: the URL comes from the "url" extra read in onCreate.
     */
    public final static String LOCATION = "com.example.sample.test3.VideoActivity.location";
    private LibVLC libvlc; 
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurface;
    private ImageButton retry;
    private SurfaceHolder holder;
    private String mFilePath;
    /**
     * Created once per activity and handed to every MediaPlayer that createPlayer builds; it
     * reaches the activity only through a weak reference.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    /**
     * Static so the static listener can write it. It is set true when createPlayer starts and on
     * TimeChanged or Vout, and false on EndReached, Paused, Stopped or a creation failure; the
     * delayed check in sendRefreshMessage rebuilds the player only while it is false.
     */
    private static boolean isPlaying;

    /**
     * Message codes read by the callback in initHandler; REPLAY schedules the delayed rebuild
     * check, and the others toggle the loading dialog and the retry button.
     */
    private static final int HANDLER_REPLAY = 0;
    private static final int HANDLER_SHOW_LOADING = 1;
    private static final int HANDLER_DISMISS_LOADING = 2;
    private static final int HANDLER_SHOW_RETRY = 3;
    private static final int HANDLER_HIDE_RETRY = 4;

    /**
     * Static so sendActivityMessage and MyPlayerListener can post without an activity reference;
     * each onCreate replaces it through initHandler.
     */
    private static Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlayout);

        // If the extra is missing mFilePath stays null, and the delayed rebuild in
        // sendRefreshMessage then never calls createPlayer, because it skips a null path.
        mFilePath = getIntent().getExtras().getString("url");
        Log.d(TAG, "Playing back " + mFilePath);

        // The handler must exist before anything posts to it; onResume's createPlayer posts as
        // soon as it runs.
        initHandler();
        mSurface = (SurfaceView) findViewById(R.id.surface);
        retry = ( ImageButton) findViewById(R.id.retry);
        holder = mSurface.getHolder();
        retry.setVisibility(View.GONE);
        retry.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlayer(mFilePath);
            }
        });


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the surface after rotation using the stored size; before any layout, or after
        // releasePlayer zeroes the size, setSize returns at once.
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a fresh player, since onPause released the previous one.
        createPlayer(mFilePath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        // Drops a pending automatic rebuild, so nothing plays in the background; onResume builds
        // the player again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        dismissLoading();
    }

    /**
     * Last video size reported by onNewLayout; releasePlayer resets both to 0.
     */
    private int mVideoHeight;
    private int mVideoWidth;

    /**
     * Scales the surface to fit the screen while keeping the video's aspect ratio
     * @param w
     * @param h
     */
    private void setSize(int w, int h) {
        mVideoWidth = w;
        mVideoHeight = h;
        // A zero dimension (no size yet) or a 1x1 size makes the product at most 1, so the layout
        // is left unchanged.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        if(holder == null || mSurface == null) {
            return;
        }
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the decor width and height when their shape disagrees with the orientation, so the
        // longer side follows the orientation the configuration reports.
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            int tempValue = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tempValue;
        }

        float videoAspectRatio = (float) mVideoWidth / (float) mVideoHeight;
        float screenAspectRatio = (float) screenWidth / (float) screenHeight;

        // Fits the video's aspect ratio inside the screen. Example: a 1920x1080 video (ratio
        // 1.778) on a 1080x1920 portrait screen (0.5625) keeps width 1080 and gets height 1080 /
        // 1.778 = 607; on a 2340x1080 landscape screen (2.167) it keeps height 1080 and gets width
        // 1080 * 1.778 = 1920.
        if (screenAspectRatio < videoAspectRatio) {
            screenHeight = (int) (screenWidth / videoAspectRatio);
        } else {
            screenWidth = (int) (screenHeight * videoAspectRatio);
        }

        // The buffer keeps the video's own size, while the layout params below scale the view to
        // the fitted size.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurface.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenHeight;

        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

    }

    /**
     * create the player and start playing the media
     * @param media
     */
    private void createPlayer(String media) {
        // Only one LibVLC instance is live at a time; a retry tap or rebuild first disposes of the
        // old one.
        releasePlayer();
        try {
            sendActivityMessage(HANDLER_SHOW_LOADING, 0,0,null);
            // Set before playback starts so that a pending rebuild check that fires now skips,
            // rather than starting a second player.
            isPlaying = true;

            Log.d(TAG, "Playing back media " + media);

            ArrayList<String> options = new ArrayList<String>();
            options.add("--gain=0");
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            libvlc = new LibVLC(options);

            // releasePlayer clears holder, so it is fetched again on every rebuild.
            if (holder == null) {
                holder = mSurface.getHolder();
            }

            holder.setKeepScreenOn(true);
            mMediaPlayer = new MediaPlayer(libvlc);

            mMediaPlayer.setEventListener(mPlayerListener);

            // The surface is attached and this activity registered as a vout callback before play,
            // so onNewLayout can report the video size.
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            vout.attachViews();

            Uri uri = Uri.parse(media);

            Media m = new Media(libvlc, uri);
            mMediaPlayer.setMedia(m);
            // The player holds its own reference to the media.
            m.release();
            
            mMediaPlayer.play();
            // Starts the 5-second check; it rebuilds the player only if some event has cleared
            // isPlaying by then.
            sendActivityMessage(HANDLER_REPLAY,0,0,null);

            Log.d(TAG,"Playing back mMediaPlayer "+mMediaPlayer.isPlaying());

        } catch (Exception e) {
            Log.d(TAG,"Playing back e "+e);

            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
            // As after a stop: no loading, the retry button, and a rebuild check in 5 seconds.
            isPlaying = false;
            sendActivityMessage(HANDLER_DISMISS_LOADING, 0, 0, null);
            sendActivityMessage(HANDLER_SHOW_RETRY, 0, 0, null);
            sendActivityMessage(HANDLER_REPLAY, 0, 0, null);
        }

    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    /**
     * called when the video layout changes
     * @param vout
     * @param width
     * @param height
     * @param visibleWidth
     * @param visibleHeight
     * @param sarNum
     * @param sarDen
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth,
                            int visibleHeight, int sarNum, int sarDen) {
        // A zero width or height is ignored, so the last valid size stays in use.
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     *  event hardware Acceleration error
     * @param vout
     */

    @Override
    public void onHardwareAccelerationError(IVLCVout vout) {
        // Only releases the player; the retry button and the loading dialog are left as they are.
        eventHardwareAccelerationError();
    }

    /**
     * event hardware Acceleration error: releases the player
     */
    public void eventHardwareAccelerationError() {
        Log.e(TAG, "Error with hardware acceleration");
        releasePlayer();
    }

    /**
     * release player
     */
    private void releasePlayer() {

        // A null libvlc means there is nothing to release, so a second call, as in onPause
        // followed by onDestroy, does nothing.
        if (libvlc == null)
            return;

        // Teardown order: stop playback, detach the surface and callback, release the player, then
        // release the LibVLC instance it was built from.
        mMediaPlayer.stop();

        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();

        holder = null;
        libvlc.release();
        libvlc = null;

        // Zeroing the size makes setSize return early until the next onNewLayout.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    Dialog mShowDialog;
    /**
     * Shows at most one message dialog: it returns while the activity is finishing or a dialog is
     * already showing, and the dismiss listener clears the field so the next call can build a new
     * one.
     */
    public void showDialog(String message, boolean isCancle){
        if(isFinishing()){
            return;
        }
        if(mShowDialog != null){
            if(mShowDialog.isShowing()){
                return;
            }
        }
        mShowDialog = new CustomAlertDialogBuilder(this, R.style.customAlertDialog, message,null);
        mShowDialog.setCancelable(isCancle);
        mShowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mShowDialog = null;
            }
        });

        mShowDialog.show();
    }

    Dialog mShowLoading;
    /**
     * Same single-dialog guard as showDialog, without a dismiss listener; after dismissal the
     * field still holds the old dialog, and the isShowing check lets a new one replace it.
     */
    public void showLoading() {
        if(isFinishing()){
            return;
        }
        if(mShowLoading != null){
            if(mShowLoading.isShowing()){
                return;
            }
        }
        mShowLoading = new CustomAlertDialogBuilder(this, R.style.customAlertDialog, "Loading...",true);
        mShowLoading.setCancelable(true);
        mShowLoading.show();
    }

    public void dismissLoading(){
        if(mShowLoading != null){
            if(mShowLoading.isShowing()){
                mShowLoading.dismiss();
            }
        }
    }

    /**
     * listener video player status
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        /**
         * Weak, so registering the listener with the player does not keep the activity alive.
         */
        private WeakReference<VlcVideoActivity> mOwner;

        public MyPlayerListener(VlcVideoActivity owner) {
            mOwner = new WeakReference<VlcVideoActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            VlcVideoActivity activity = mOwner.get();

            switch (event.type) {
                // End of stream releases the player and shows retry but sends no REPLAY, so the
                // player is rebuilt only by a retry tap or the next onResume.
                case MediaPlayer.Event.EndReached:                       //播放結束時
                    activity.releasePlayer();
                    sendActivityMessage(HANDLER_SHOW_RETRY, 0,0,null);
                    isPlaying = false;
                    break;
                // Progress or video output means frames are arriving, so loading and retry are
                // hidden and isPlaying is set, which makes a pending check skip.
                case MediaPlayer.Event.TimeChanged:                      //播放位置進度改變時
                    Log.d(TAG,"Playing back MediaPlayerEndReached TimeChanged");
                    sendActivityMessage(HANDLER_DISMISS_LOADING,0,0,null);
                    sendActivityMessage(HANDLER_HIDE_RETRY, 0,0,null);
                    isPlaying = true;
                    break;
                case MediaPlayer.Event.Vout:                            //視訊輸出變化時
                    Log.d(TAG,"Playing back MediaPlayerEndReached Vout");
                    isPlaying = true;
                    sendActivityMessage(HANDLER_DISMISS_LOADING,0,0,null);
                    sendActivityMessage(HANDLER_HIDE_RETRY, 0,0,null);
                    break;
                case MediaPlayer.Event.Playing:                         //播放時
                    Log.d(TAG,"Playing back MediaPlayerEndReached Playing ");
                    break;
                case MediaPlayer.Event.Paused:                          //播放暫停
                    isPlaying = false;
                    Log.d(TAG,"Playing back MediaPlayerEndReached Paused ");
                    break;
                // Unlike EndReached, a stop also schedules the automatic rebuild through REPLAY.
                case MediaPlayer.Event.Stopped:                          //播放停止
                    sendActivityMessage(HANDLER_SHOW_RETRY, 0,0,null);
                    isPlaying = false;
                    Log.d(TAG,"Playing back MediaPlayerEndReached Stop");
                    sendActivityMessage(HANDLER_REPLAY,0,0,null);
                default:
                    break;
            }
        }
    }

    private void initHandler(){
        // Created on the thread running onCreate, so every case below runs on the UI thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what){
                    case HANDLER_REPLAY:
                        sendRefreshMessage();
                        break;
                    case HANDLER_SHOW_LOADING:
                        showLoading();
                        break;
                    case HANDLER_DISMISS_LOADING:
                        dismissLoading();
                        break;
                    case HANDLER_SHOW_RETRY:
                        retry.setVisibility(View.VISIBLE);
                        break;
                    case HANDLER_HIDE_RETRY:
                        retry.setVisibility(View.GONE);
                        break;

                }
                return true;
            }
        });

    }

    /**
     * The callback reads only what; arg1, arg2 and obj travel with the message but are not read.
     */
    private static void sendActivityMessage(int what, int arg1, int arg2, Object obj){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    /**
     * Every REPLAY clears all queued messages and runnables first, so only one rebuild check is
     * pending at a time, and any code still queued behind the REPLAY is dropped.
     */
    private void sendRefreshMessage() {

        mHandler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable(){
            @Override
            public void run() {

                if(isPlaying){
                    return;
                }
                if(mFilePath != null){
                    Log.d(TAG, "Playing back retry " + mFilePath+"，isPlaying:"+isPlaying);
                    createPlayer(mFilePath);
                }
            }

        };
        // Because each createPlayer posts REPLAY again, every rebuild is followed by a new
        // 5-second check, and the cycle repeats as long as playback keeps stopping.
        mHandler.postDelayed(runnable, 5000);
    }

}
