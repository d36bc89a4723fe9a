/*
 * Robolectric tests, run under StubServerRunner, that drive BOBMainActivity through its menu grid
 * for live and recorded ultrasound, inspection reports, examinee reports and video consultation.
 * Each test opens the main screen with openMain, which writes the clinic, code and token into the
 * shared DataKit and SystemKit singletons before building the activity. The token passed in is
 * what the tests vary to get a list, an empty reply or an expired login. tap lays out the grid and
 * clicks the entry whose Action tag has the wanted id, and rows waits for the current fragment's
 * list. awaitStarted and dialogText then read the outcome from Robolectric's shadows.
 */
package li.com.bobsonclinic.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.HeldReplies;
import li.com.bobsonclinic.mobile.LocalSource;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.adapter.BOBInsperctionReportAdapter;
import li.com.bobsonclinic.mobile.data.Action;
import li.com.bobsonclinic.mobile.data.BOBHospital;
import li.com.bobsonclinic.mobile.data.DisplayInspectReport;
import li.com.bobsonclinic.mobile.data.server.BOBInspectionReport;
import li.com.bobsonclinic.mobile.fragment.BOBLoginFragment;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import stub.server.StubServer;
import zk.android.networking.RequestError;

/** Live and recorded ultrasound, inspection and examinee reports, video consultation. */
@RunWith(StubServerRunner.class)
public class MediaReportJobsTest {

    /**
     * Runs before every test, so each one starts with a reset StubServer, external storage rooted
     * at the parent of the public Downloads folder, and an empty FileProvider cache.
     */
    @Before
    public void seed() throws Exception {
        StubServer.reset();
        // FileProvider keeps the roots it first read; each test has its own folders.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // sCache is FileProvider's private static map of path strategies per authority. Clearing
        // it makes the next getUriForFile read the roots again, this time against the storage
        // directory just set.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must lift the access check before the map can be
        // read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The clinic's main screen as BOBCompanyActivity leaves it; logged in when a token is given. */
    private static BOBMainActivity openMain(String vcode, String token) {
        BOBHospital clinic = new BOBHospital();
        clinic.setVcode(vcode);
        // Permission id "1" is set on every clinic these tests open. Only the code varies, BS01 or
        // BS02.
        clinic.setPermission_id("1");
        DataKit.shared().setSelectedHospital(clinic);
        SystemKit.shared().setVCode(vcode);
        // The login flag follows the token, so passing null gives a logged-out main screen, as the
        // examinee and video tests need.
        SystemKit.shared().setLogin(token != null);
        SystemKit.shared().setUserToken(token);
        // setup takes the activity through create, start and resume, so the grid and its listener
        // exist when tap runs.
        BOBMainActivity main = Robolectric.buildActivity(BOBMainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // its permission requests
        return main;
    }

    /** Back to the grid, as the back key does. */
    private static void leave(BOBMainActivity main) {
        // Idling the main looper lets the back press finish its fragment change before the next
        // tap looks up the screen.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out. The fixed 1080 by 6000
     * size is tall enough that every row these tests expect, up to three, becomes a child that
     * getChildAt can reach.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    /** Taps the grid entry of the menu id. */
    private static void tap(BOBMainActivity main, int id) {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        layout(grid);
        // Every laid-out child whose Action id matches is clicked. If none matches, nothing
        // happens here, and the caller's later Await is what fails.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((Action) grid.getChildAt(i).getTag()).getId() == id) grid.getChildAt(i).performClick();
    }

    private static Fragment screen(BOBMainActivity main) {
        // This is null when no content fragment is added. Tests compare it with BOBLoginFragment
        // to see an expired token sent back to login.
        return main.getSupportFragmentManager().findFragmentByTag(BOBMainActivity.ADD_CONTENT_TAG);
    }

    /** The current screen's list, once it holds count rows. */
    private static RecyclerView rows(BOBMainActivity main, int count) {
        RecyclerView list = screen(main).getView().findViewById(R.id.recycleview);
        // The wait is for the exact count, not at least that many. The layout afterwards is what
        // turns the bound rows into child views for getChildAt.
        Await.until(() -> list.getAdapter().getItemCount() == count);
        layout(list);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent awaitStarted(BOBMainActivity main) {
        // peek does not consume the intent, so polling leaves it in the queue.
        // getNextStartedActivity then removes it, and the next call sees only later starts.
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The message of the app's dialog on top, if it shows. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.custom_dialog_message);
        // This gives null when no dialog exists, when the dialog has no custom message view (as
        // with a plain AlertDialog), or when it has been dismissed. Callers compare with the
        // expected text first, so a null simply keeps Await polling.
        return message != null && dialog.isShowing() ? message.getText().toString() : null;
    }

    @Test
    public void liveUltrasoundPlaysPlayUriElseRtmpElseSaysSo() {
        BOBMainActivity main = openMain("BS01", "seed-token-mother");
        // Entry 8 is expected to start VlcVideoActivity with the live address in the "url" extra.
        tap(main, 8);
        Intent play = awaitStarted(main);
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://app.example/files/live/live-1.m3u8", play.getStringExtra("url"));
        ActivityController<VlcVideoActivity> video = Robolectric.buildActivity(VlcVideoActivity.class, play).setup();
        VlcVideoActivity player = video.get();
        // The stand-in reaches the address and reports Vout: loading goes, no retry.
        Await.until(() -> player.mShowLoading != null && !player.mShowLoading.isShowing());
        assertEquals(View.GONE, player.findViewById(R.id.retry).getVisibility());
        // The player is torn down fully before the next main screen is opened in the same test.
        video.pause().stop().destroy();

        // The same clinic with a different token is expected to yield an RTMP address instead of
        // the HTTPS playlist.
        BOBMainActivity rtmp = openMain("BS01", "seed-token-rtmp");
        tap(rtmp, 8);
        play = awaitStarted(rtmp);
        assertEquals("rtmp://app.example/live/live-2", play.getStringExtra("url"));
        video = Robolectric.buildActivity(VlcVideoActivity.class, play).setup();
        View retry = video.get().findViewById(R.id.retry);
        // No RTMP server answers: the stand-in reports Stopped and the retry button shows.
        Await.until(() -> retry.getVisibility() == View.VISIBLE);
        video.pause().stop().destroy();

        // With this token the live request is expected to end in the no-live-data dialog rather
        // than a started player.
        BOBMainActivity none = openMain("BS01", "seed-token-lin");
        tap(none, 8);
        Await.until(() -> none.getString(R.string.no_live_data).equals(dialogText()));

        BOBMainActivity expired = openMain("BS01", "expired-token");
        tap(expired, 8);
        // With an expired token the tap is expected to replace the content with the login screen.
        Await.until(() -> screen(expired) instanceof BOBLoginFragment);
    }

    @Test
    public void liveUltrasoundIsNotRebuiltOnceLeftAndIsBuiltAgainOnReturn() throws Exception {
        // The source is built in try-with-resources, so it is closed even when an assertion fails.
        try (LocalSource failing = new LocalSource(true)) {
            ActivityController<VlcVideoActivity> video = Robolectric.buildActivity(VlcVideoActivity.class,
                    new Intent().putExtra("url", failing.url("/live.m3u8")));
            View retry = video.setup().get().findViewById(R.id.retry);
            Await.until(() -> retry.getVisibility() == View.VISIBLE);
            // The connection count is taken once the retry button shows, after the first failure.
            int tried = failing.connections.get();
            // The automatic rebuild 5 s after the failure does not run once the screen is left.
            video.pause();
            // Advancing 6000 ms goes one second past the five-second rebuild delay. The count
            // after the pause must still equal the earlier count, and resuming must raise it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
            assertEquals(tried, failing.after(tried));
            video.resume();
            assertTrue(failing.after(tried) > tried);
            video.pause().stop().destroy();
        }
    }

    @Test
    public void ultrasoundRecordDownloadedOnceThenOpenedThroughFileProvider() throws Exception {
        // The file is expected in the public Downloads folder and is named after the record.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "stream2-11.mp4");
        BOBMainActivity main = openMain("BS01", "seed-token-mother");
        tap(main, 9);
        View row = rows(main, 1).getChildAt(0);
        assertEquals("2025-01-10 10:00:00", text(row, R.id.date));

        row.findViewById(R.id.play).performClick();
        Intent chooser = awaitStarted(main);
        // The view intent arrives wrapped in a chooser, so the content URI is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://li.com.bobsonclinic.mobile.provider/downloads/stream2-11.mp4", view.getDataString());
        // Bytes 4 to 7 of an MP4 hold the first box type, "ftyp", which shows that a real video
        // was saved.
        assertEquals("ftyp", new String(Files.readAllBytes(saved.toPath()), 4, 4, "US-ASCII"));

        // A second tap reuses the saved file: the folder opens at once and nothing is fetched.
        Files.write(saved.toPath(), "kept".getBytes("US-ASCII"));
        row.findViewById(R.id.download).performClick();
        // This is read without waiting, so the folder intent must be started within the click
        // itself.
        Intent folder = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, folder.getType());
        // The folder is given as a plain path string, unlike the content URI used for playing.
        assertEquals(saved.getParent(), folder.getDataString());
        assertEquals(4, saved.length());

        // A record still being made has no address yet.
        BOBMainActivity recording = openMain("BS01", "seed-token-rtmp");
        tap(recording, 9);
        rows(recording, 1).getChildAt(0).findViewById(R.id.play).performClick();
        // With this token the record has no address, and the expected result is a toast, not a
        // started activity.
        assertEquals("影片無法播放", ShadowToast.getTextOfLatestToast());

        BOBMainActivity none = openMain("BS01", "seed-token-lin");
        tap(none, 9);
        View noData = screen(none).getView().findViewById(R.id.no_data);
        // An empty reply is expected to show the no-data view rather than a dialog.
        Await.until(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void ultrasoundScreenOpenedTwiceShowsOneToastPerDownload() {
        BOBMainActivity main = openMain("BS01", "seed-token-mother");
        tap(main, 9);
        rows(main, 1);
        leave(main);
        tap(main, 9);
        rows(main, 1);
        // The toast count is taken only after the screen has been opened a second time. One
        // completion broadcast must then add exactly one toast, so a receiver left over from the
        // first opening would make the count two too many.
        int toasts = ShadowToast.shownToastCount();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Screens left before their fetch answers, with a list or a failure, show nothing and throw nothing. */
    @Test
    public void reportScreensLeftBeforeTheirRepliesArrive() throws Exception {
        // One token yields a report list and the other a failure, so both reply paths reach a
        // screen that is already gone.
        for (String token : new String[]{"seed-token-mother", "expired-token"}) {
            BOBMainActivity main = openMain("BS01", token);
            // HeldReplies.thrownAfter must return an empty list for the tap and leave to pass.
            assertEquals(List.of(), HeldReplies.thrownAfter(() -> {
                tap(main, 9);
                leave(main);
            }));
        }
        // Logged out, the examinee dialog path is checked the same way.
        BOBMainActivity main = openMain("BS01", null);
        assertEquals(List.of(), HeldReplies.thrownAfter(() -> {
            askExamineeReports(main, "A223456789", "1990-01-01");
            leave(main);
        }));
    }

    /** A recycled row bound to a report it cannot date, or to none, keeps nothing of the row before. */
    @Test
    public void inspectionRowShowsNothingOfAnEarlierRow() {
        BOBMainActivity main = openMain("BS01", "seed-token-mother");
        Gson gson = new Gson();
        // This UpdateDate carries a .000 fraction. The next one lacks it, and the test expects
        // that row's date text to be empty.
        BOBInspectionReport.ireport dated = gson.fromJson("{\"UpdateDate\":\"2025-01-06T10:30:00.000\","
                + "\"FileUrl\":\"https://records.example/files/inspection/LAB-0001.pdf\"}", BOBInspectionReport.ireport.class);
        BOBInspectionReport.ireport undated = gson.fromJson("{\"UpdateDate\":\"2025-01-07T09:00:00\","
                + "\"FileUrl\":\"https://records.example/files/inspection/LAB-0002.pdf\"}", BOBInspectionReport.ireport.class);
        DataKit.shared().setInspectionReportList(Arrays.asList(
                new DisplayInspectReport("血液常規檢查", "榜生婦產科診所", "A223456789", "王小美", dated),
                new DisplayInspectReport("尿液檢查", "榜生婦產科診所", "A223456789", "王小美", undated),
                new DisplayInspectReport("超音波", "榜生婦產科診所", "A223456789", "王小美", null)));
        BOBInsperctionReportAdapter adapter = new BOBInsperctionReportAdapter(main);
        List<String> opened = new ArrayList<>();
        adapter.setListener(opened::add);
        // A single holder is bound to three positions in turn, as recycling would do.
        BOBInsperctionReportAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(main), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // After row 0's date, binding row 1 must clear the date text rather than keep row 0's
        // value.
        assertEquals("", text(row.itemView, R.id.date));
        // This click, made while the holder shows row 1, is expected to record that row's file
        // URL.
        row.itemView.findViewById(R.id.download).performClick();
        adapter.bindViewHolder(row, 2);
        // The third report is null, so both the message and the click must show nothing of row 1.
        assertEquals("", text(row.itemView, R.id.message));
        row.itemView.findViewById(R.id.download).performClick();
        // Only LAB-0002 was recorded, so the click after binding the null report added nothing.
        assertEquals(Arrays.asList("https://records.example/files/inspection/LAB-0002.pdf"), opened);
    }

    @Test
    public void inspectionReportsNewestFirstAndDownloadOpensTheFile() {
        BOBMainActivity main = openMain("BS01", "seed-token-mother");
        tap(main, 10);
        // The reply holds three reports, expected newest first: 2025-02-03, 2025-01-06 and
        // 2024-12-02.
        RecyclerView list = rows(main, 3);
        assertEquals("2025-02-03", text(list.getChildAt(0), R.id.date));
        assertEquals("妊娠糖尿病篩檢", text(list.getChildAt(0), R.id.message));
        assertEquals("2025-01-06", text(list.getChildAt(1), R.id.date));
        assertEquals("2024-12-02", text(list.getChildAt(2), R.id.date));

        list.getChildAt(1).findViewById(R.id.download).performClick();
        // The download opens the file's URL straight away, so no wait is needed.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("https://records.example/files/inspection/LAB-0001.pdf", open.getDataString());
    }

    /** Hears the inspection requests' answers (the only lists here). */
    public static class Answers {
        /**
         * volatile, so that an id written by the thread posting the event is seen by the lambda
         * that Await polls.
         */
        volatile long last;

        @Subscribe
        public void on(BOBRequestEvent e) {
            // Only successful answers carrying a List are recorded, and it is their request id
            // that the test later fails.
            if (e.getRequestEvent() == BOBRequestEvent.Event.SUCCEED && e.getData() instanceof List) last = e.getRequestId();
        }
    }

    @Test
    public void inspectionFailureIsRetriedThenReportedWithAnEmptyList() {
        BOBMainActivity main = openMain("BS01", "seed-token-mother");
        Answers answers = new Answers();
        BOBBusNotifyProvider.getInstance().register(answers);
        tap(main, 10);
        long failed = 0;
        // The stub cannot fail: each answered request is then reported lost. Three are sent again.
        for (int i = 0; i < 4; i++) {
            // The lambda needs an effectively final copy of the previous id.
            long previous = failed;
            // Each round waits for a request newer than the one just failed, so four rounds cover
            // the first request and three retries.
            Await.until(() -> answers.last > previous);
            failed = answers.last;
            shadowOf(Looper.getMainLooper()).idle();
            BOBBusNotifyProvider.getInstance().post(new BOBRequestEvent(failed,
                    BOBRequestEvent.Event.ERROR, new RequestError(RequestError.ErrorType.CONNECTION)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The subscriber is removed from the shared bus so it does not hear later tests.
        BOBBusNotifyProvider.getInstance().unregister(answers);
        assertEquals("伺服器錯誤，請重新嘗試。", dialogText());
        // rows with 0 waits until the failure has emptied the adapter.
        assertEquals(0, rows(main, 0).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen(main).getView().findViewById(R.id.no_data).getVisibility());
    }

    /** Case 17 has no grid entry: it runs through the grid's listener, as a tap would. */
    private static void askExamineeReports(BOBMainActivity main, String id, String birth) {
        // The listener is called directly with an Action of id 17. The icon passed does not change
        // the case.
        main.onActionItemClick.onActionClick(new Action(17, "檢驗報告", "", R.drawable.btn_menu_6));
        // The latest dialog is expected to be the AlertDialog asking for an id and a birth date.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_id)).setText(id);
        ((EditText) ask.findViewById(R.id.edit_birth)).setText(birth);
        ask.findViewById(R.id.buttonSubmit).performClick();
    }

    private static int icon(View row) {
        // The row's icon is identified by the drawable resource Robolectric recorded when it was
        // created.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void examineeReportPdfOpensInTheViewerOtherFilesByViewIntent() throws Exception {
        BOBMainActivity main = openMain("BS01", null);
        askExamineeReports(main, "A223456789", "1990-01-01");
        RecyclerView list = rows(main, 2);
        View pdfRow = list.getChildAt(0), imageRow = list.getChildAt(1);
        assertEquals("2025-01-05 09:00:00", text(pdfRow, R.id.txv_date));
        // The first row is expected to be a document and the second an image, each shown by its
        // icon.
        assertEquals(R.drawable.icon_document, icon(pdfRow));
        assertEquals(R.drawable.icon_image, icon(imageRow));

        // Without storage permissions they are asked for and nothing is fetched.
        pdfRow.findViewById(R.id.btn_download).performClick();
        assertEquals("缺少必須的權限，請重新授權", ShadowToast.getTextOfLatestToast());
        // Without the permissions, a toast is shown and no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Both storage permissions are granted, and the same row is clicked again.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pdfRow.findViewById(R.id.btn_download).performClick();
        Intent pdf = awaitStarted(main);
        assertEquals(PDFViewerActivity.class.getName(), pdf.getComponent().getClassName());
        Uri pdfFile = pdf.getParcelableExtra(PDFViewerActivity.TAG_PDF_FILE_PATH);
        // The saved file must begin with "%PDF", the header of a PDF file.
        assertEquals("%PDF", new String(Files.readAllBytes(new File(pdfFile.getPath()).toPath()), 0, 4, "US-ASCII"));

        imageRow.findViewById(R.id.btn_download).performClick();
        Intent image = awaitStarted(main);
        String shared = image.getDataString();
        // The image is shared through the app's FileProvider authority, with its file name at the
        // end of the path.
        assertTrue(shared, shared.startsWith("content://li.com.bobsonclinic.mobile.provider/") && shared.endsWith("/scan-20250112.png"));
        // Masking the flags checks that read permission is granted without requiring that it be
        // the only flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        BOBMainActivity none = openMain("BS01", null);
        // The birth date here has no dashes. This reply is expected to end in the no-reports
        // dialog.
        askExamineeReports(none, "F212345678", "19880808");
        Await.until(() -> "目前沒有相關報告".equals(dialogText()));
    }

    /** Case 22 has no grid entry either: the dialog of the clinic's accounts. */
    private static Dialog lineDialog(BOBMainActivity main) {
        // The previous dialog is kept so the wait can tell a fresh AlertDialog from one an earlier
        // call left behind.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onActionItemClick.onActionClick(new Action(22, "視訊看診", "", R.drawable.btn_menu_6));
        Await.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoConsultationOpensTheClinicsLineAccount() {
        BOBMainActivity main = openMain("BS01", null);
        lineDialog(main).findViewById(R.id.btn_baby).performClick();
        // Each button of the BS01 dialog is expected to open its own account address.
        assertEquals("https://line.example/oa/bs01-kids", shadowOf(main).getNextStartedActivity().getDataString());
        lineDialog(main).findViewById(R.id.btn_mom).performClick();
        assertEquals("https://line.example/oa/bs01-women", shadowOf(main).getNextStartedActivity().getDataString());

        BOBMainActivity none = openMain("BS02", null);
        // For BS02 no account is expected. The button shows the message dialog, and no activity is
        // started.
        lineDialog(none).findViewById(R.id.btn_mom).performClick();
        assertEquals("目前沒有提供視訊看診服務", dialogText());
        assertNull(shadowOf(none).getNextStartedActivity());
    }
}
