/*
 * Plays a local video file passed in the launching Intent. onCreate must bind the PlayerView
 * before building the player, because buildPlayer attaches the player to that view. If no file was
 * supplied, no player is created, which is why onDestroy checks player for null.
 */
package li.com.bobsonclinic.mobile.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

import li.com.bobsonclinic.mobile.R;

public class EXOPlayerActivity extends AppCompatActivity {
    /**
     * The key ends with a space. Senders have to use this constant rather than retyping the text,
     * or the extra is not found.
     */
    public static final String TAG_EXOPLAYER_SOURCE = "EXOPLAYER_SOURCE ";
    PlayerView playerView = null;
    SimpleExoPlayer player = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_x_o_player);
        setupUI();
        buildPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's codecs, threads and file; a recreated activity builds its own.
        if (player != null) {
            player.release();
        }
    }

    private void setupUI() {
        playerView = (PlayerView) findViewById(R.id.player_view);
    }

    private void buildPlayer() {
        // The extra must be a java.io.File stored as a Serializable. Any other type in this slot
        // makes the cast throw.
        File source = (File) getIntent().getSerializableExtra(TAG_EXOPLAYER_SOURCE);
        if (source == null) {
            Toast.makeText(EXOPlayerActivity.this, "沒有設定影片來源，請確認", Toast.LENGTH_SHORT).show();
            return;
        }
        //play
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        MediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.fromFile(source)));
        // prepare attaches the progressive source and starts loading and buffering the file into
        // the player.
        player.prepare(videoSource);
    }
}
