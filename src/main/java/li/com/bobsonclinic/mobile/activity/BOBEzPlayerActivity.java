/*
 * Plays a video from a URL passed in the launching intent, using an EasyVideoPlayer view. A
 * repeating 5-second runnable checks whether the player is playing. If it is not, the runnable
 * queues a handler message that sets the URL as the player's source half a second later, unless a
 * prepare is already pending. The isPreparing flag is raised when a source is set and cleared by
 * the onPrepared or onError callbacks.
 */
package li.com.bobsonclinic.mobile.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import li.com.bobsonclinic.mobile.R;

public class BOBEzPlayerActivity extends FragmentActivity
        implements EasyVideoCallback {

    /**
     * Read once in onCreate and parsed into a fresh Uri on each load attempt.
     */
    String strUrl;
    private EasyVideoPlayer player;
    /** Set while a source is being prepared, so the refresh loop does not restart it. */
    private boolean isPreparing;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ezplayer);

        // Must be assigned before the refresh loop starts, since the runnable and setData both
        // dereference it.
        player = (EasyVideoPlayer) findViewById(R.id.player);

        initHandler();

        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras, and a missing "url" leaves this null.
        strUrl = extras.getString("url");
        Log.d("EVP-Sample", "EVP-Sample strUrl: " + strUrl);

        // Periodically load the source until the player is playing
        sendRefreshMessage();
    }

    private void setData(){
        if (player != null) {
            Log.d("EVP-Sample", "EVP-Sample player: " + player.isPlaying());
            // Sets the source only while stopped and not preparing, so a playing or loading stream
            // is not reset.
            if (!player.isPlaying() && !isPreparing){
                Uri uri = Uri.parse(strUrl);
                isPreparing = true;
                player.setSource(uri);
                assert player != null;
                // Registers this activity for the player events whose onPrepared and onError
                // handlers clear isPreparing.
                player.setCallback(this);
            }

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses playback and leaves the refresh schedule running.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop, which would otherwise keep this activity and its player alive.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onPreparing(EasyVideoPlayer player) {
        Log.d("EVP-Sample", "EVP-Sample onPreparing()");
    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {
        Log.d("EVP-Sample", "EVP-Sample onPrepared()");
        isPreparing = false;
    }

    @Override
    public void onBuffering(int percent) {
        Log.d("EVP-Sample", "EVP-Sample onBuffering(): " + percent + "%");

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        Log.d("EVP-Sample", "onError(): " + e.getMessage());
        // A failed source may be loaded again by the next refresh.
        isPreparing = false;

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {
        Log.d("EVP-Sample", "EVP-Sample onCompletion()");

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
        Log.d("EVP-Sample", "EVP-Sample Retry");
        Toast.makeText(this, "Retry", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {
        Log.d("EVP-Sample", "EVP-Sample Submit");
        Toast.makeText(this, "Submit", Toast.LENGTH_SHORT).show();

    }


    /**
     * Queues message 0 so setData runs 500 ms after the current tick, for example at 5500 ms for a
     * tick at 5000 ms.
     */
    private void loadInfo() {
        Message m = mHandler.obtainMessage();
        m.what = 0;
        m.obj = null;
        mHandler.sendMessageDelayed(m, 500);
    }

    private Handler mHandler;

    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        setData();
                        break;

                }
                // Returning true marks every message handled, and only what 0 triggers any work.
                return true;
            }
        });
    }

    private void sendRefreshMessage() {
        // Drops earlier ticks and pending load messages so only one loop runs.
        mHandler.removeCallbacksAndMessages(null);
        Runnable refreshTask = new Runnable() {
            public void run() {
                // A tick that finds the player playing neither loads nor reposts, so the loop ends
                // and is not restarted here.
                if (!player.isPlaying()) {
                    loadInfo();
                    mHandler.postDelayed(this, 5000);
                }
            }
        };
        // The first tick comes 5000 ms after onCreate.
        mHandler.postDelayed(refreshTask, 5000);
    }

}
