/*
 * Drives several secondary screens under Robolectric with the stub-server runner: the two video
 * players, the photo viewer, the 3D model viewer started from the main screen, and the shop menu
 * dialog. Each test builds its activity from an intent or from shared state, then waits with
 * Await.until. Some waits also step the paused main looper in 100 ms slices so delayed posts and
 * batched image results get to run. The layout helper gives a view a fixed 1080x1920 size so
 * adapter-backed containers create their child views before the test reads them. Got gathers what
 * a list callback delivers.
 */
package li.com.bobsonclinic.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import org.andresoviedo.app.model3D.view.ModelActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.LocalSource;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.data.ShoppingCenter;
import li.com.bobsonclinic.mobile.data.server.CapLayout;
import li.com.bobsonclinic.mobile.data.server.Capture;
import li.com.bobsonclinic.mobile.dialog.MenuDialog;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;

/** The screens started by their intents, each opening on its input. */
@RunWith(StubServerRunner.class)
public class OtherScreensJobTest {

    /**
     * Measures exactly and lays out at the origin, so a RecyclerView or ViewPager that is not
     * attached to a real window still binds its first items into child views.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Collects what a list callback delivers. */
    static class Got<T> extends ArrayList<T> implements OnListCallback<T> {
        /**
         * Volatile because Await.until polls this flag from the test thread, while the callback
         * may set it from another thread.
         */
        volatile boolean done;

        @Override
        public void onSuccess(List<T> data) {
            // Items are added before done is set, so a waiter that sees done also sees the whole
            // list.
            addAll(data);
            done = true;
        }

        @Override
        public void onFailure(Exception e) {
            // A failure leaves the list empty but still ends the wait, so the test fails on its
            // first get(0) instead of hanging.
            done = true;
        }
    }

    @Test
    public void exoPlayerPlaysTheFileItIsGivenElseSaysThereIsNone() {
        // The file is never written; the test checks only the URI handed to the player.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Intent intent = new Intent().putExtra(EXOPlayerActivity.TAG_EXOPLAYER_SOURCE, video);
        ActivityController<EXOPlayerActivity> screen = Robolectric.buildActivity(EXOPlayerActivity.class, intent).setup();
        EXOPlayerActivity exo = screen.get();
        // The screen's player must be the same object its view renders.
        assertSame(exo.player, exo.playerView.getPlayer());
        assertEquals(Uri.fromFile(video), exo.player.getCurrentMediaItem().localConfiguration.uri);
        // Closing the screen releases the player, which ends its playback thread.
        Thread playback = exo.player.getPlaybackLooper().getThread();
        screen.pause().stop().destroy();
        // Waits for the thread captured above to end, which shows that destroy really released the
        // player.
        Await.until(() -> !playback.isAlive());

        // A second screen built without the source extra creates no player and shows the toast
        // instead.
        assertNull(Robolectric.buildActivity(EXOPlayerActivity.class).setup().get().player);
        assertEquals("沒有設定影片來源，請確認", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoViewerShowsTheCapturesOfALayer() {
        // The token is set before the layer fetch, which runs under it.
        SystemKit.shared().setUserToken("seed-token-mother");
        Got<CapLayout> layers = new Got<>();
        CapLayout.fetchFirstLayer(layers);
        Await.until(() -> layers.done);
        assertEquals("head", layers.get(0).getKeyword());
        Got<Capture> captures = new Got<>();
        layers.get(0).fetchCaptures(captures);
        Await.until(() -> captures.done);
        // The viewer below is built without extras, so the captures reach it only through DataKit;
        // the pager then shows exactly one page.
        DataKit.shared().setCaptures(captures);

        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
        ViewGroup gallery = viewer.findViewById(R.id.scroll_gallery_view);
        ViewPager pages = (ViewPager) gallery.getChildAt(0);
        assertEquals(1, pages.getAdapter().getCount());
        // Lays out the gallery before reading the pager's first child, which exists only after
        // layout.
        layout(gallery);
        ImageView page = (ImageView) pages.getChildAt(0);
        // PicassoImageLoader fetches the capture from the server; Picasso hands results on in timed batches.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page.getDrawable() != null;
        });
        viewer.findViewById(R.id.btn_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void ezPlayerLoadsItsUrlUntilItPlays() {
        String url = "https://app.example/files/streams/stream-11.mp4";
        Intent intent = new Intent().putExtra("url", url);
        EasyVideoPlayer player = Robolectric.buildActivity(BOBEzPlayerActivity.class, intent).setup().get()
                .findViewById(R.id.player);
        // Advancing 5.5 s of looper time lets the screen's delayed load run; the next test counts
        // that load as exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        Await.until(player::isPlaying);
        // The player's first child is a label that reads "Playing " followed by the URL.
        assertEquals("Playing " + url, ((TextView) player.getChildAt(0)).getText().toString());
    }

    @Test
    public void ezPlayerLetsASlowSourcePrepareAndStopsLoadingWhenClosed() throws Exception {
        try (LocalSource slow = new LocalSource(false)) {
            Intent intent = new Intent().putExtra("url", slow.url("/slow.mp4"));
            ActivityController<BOBEzPlayerActivity> screen =
                    Robolectric.buildActivity(BOBEzPlayerActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
            // After the first 5.5 s the slow source has seen exactly one load.
            assertEquals(1, slow.after(0));
            // Still preparing at the next check: the source is not set again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals(1, slow.after(1));
            // Destroying the screen must cancel its pending checks, or the count below would grow.
            screen.pause().stop().destroy();

            // Closed before its first load: nothing loads afterwards.
            Robolectric.buildActivity(BOBEzPlayerActivity.class, intent).setup().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
            assertEquals(1, slow.after(1));
        }
    }

    @Test
    public void modelViewerGetsTheBabyModelParts() {
        BOBMainActivity main = Robolectric.buildActivity(BOBMainActivity.class).setup().get();
        // Clears activities started during setup, so the next started intent is the one
        // load3DModoles sends.
        shadowOf(main).clearNextStartedActivities();
        main.load3DModoles();
        ModelActivity model = Robolectric.buildActivity(ModelActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ViewGroup content = model.findViewById(android.R.id.content);
        // The model screen's content holds a group whose first TextView lists the parts, one
        // "name: path" per line, body model first.
        String shown = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("model: models/B_body.obj\n"));
        assertTrue(shown, shown.contains("G_Limbs: models/foot_L.obj\n"));
    }

    @Test
    public void menuDialogListsTheShopsAndReportsTheOneTapped() {
        BOBMainActivity main = Robolectric.buildActivity(BOBMainActivity.class).setup().get();
        List<ShoppingCenter> shops = Arrays.asList(new ShoppingCenter("台北店"), new ShoppingCenter("台中店"));
        List<ShoppingCenter> tapped = new ArrayList<>();
        MenuDialog dialog = new MenuDialog(main, shops);
        // Shows the dialog with its title; the callback appends each tapped shop to the list.
        dialog.show("商城", tapped::add);
        assertEquals("商城", ((TextView) dialog.findViewById(R.id.title_txv)).getText().toString());
        RecyclerView rows = dialog.findViewById(R.id.recycler_view);
        // Without layout the RecyclerView has no row views to read or click.
        layout(rows);
        assertEquals("台中店", ((TextView) rows.getChildAt(1).findViewById(R.id.txv_name)).getText().toString());
        rows.getChildAt(1).performClick();
        // Tapping the second row reports that shop exactly once.
        assertEquals(Arrays.asList(shops.get(1)), tapped);
    }
}
