/*
 * Exercises the main screen's progress, timetable, online registration, record and reminder flows
 * against the stub server, which is reset before each test. Each test reaches the main screen
 * through the company list's intent (clinic) and logs in where a flow needs a user. It then opens
 * screens from the action menu or the toolbar, and reads the current screen as the fragment tagged
 * ADD_CONTENT_TAG. The test object subscribes to the bus for BOBRequestEvent so it can count
 * failures and wait for particular responses; it unsubscribes after each test. Waits go through
 * until, which steps the paused main looper while it polls. The confirm and reply helpers press or
 * dismiss the dialogs each flow shows and return their text.
 */
package li.com.bobsonclinic.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.HeldReplies;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.data.Action;
import li.com.bobsonclinic.mobile.data.BOBRegistrationData;
import li.com.bobsonclinic.mobile.data.BOBSchedule;
import li.com.bobsonclinic.mobile.data.BOBScheduleList;
import li.com.bobsonclinic.mobile.data.MessageAction;
import li.com.bobsonclinic.mobile.data.server.BOBRegistration;
import li.com.bobsonclinic.mobile.data.server.response.BOBResponseB;
import li.com.bobsonclinic.mobile.fragment.BOBAlarmDetailFragment;
import li.com.bobsonclinic.mobile.fragment.BOBAlarmFragment;
import li.com.bobsonclinic.mobile.fragment.BOBDataScheduleTableFragment;
import li.com.bobsonclinic.mobile.fragment.BOBNewsDetailFragment;
import li.com.bobsonclinic.mobile.fragment.BOBProgressFragment;
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.viewer.RegistrationRecordDialogBuilder;
import stub.server.StubServer;

/** Progress, timetables and registration, records, reminders, against the stub server. */
@RunWith(StubServerRunner.class)
public class RegistrationJobsTest {
    /**
     * The note that successful registration replies and the timetable confirm text end with.
     */
    private static final String NOTE = "請於看診前三十分鐘報到，逾時號碼順延。";
    /**
     * Indexed by a slot's shift (0 morning, 1 afternoon, 2 night), in the same order lastSlot
     * builds its ids.
     */
    private static final int[] SHIFTS = {R.id.morning_name, R.id.afternoon_name, R.id.night_name};
    /**
     * Copy-on-write, so an event added while errors() or a wait streams over the list cannot break
     * that iteration.
     */
    private final List<BOBRequestEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(BOBRequestEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Fresh stub data for each test; registrations made by one test would otherwise change the
        // replies in the next.
        StubServer.reset();
        // Starts logged out, so each test logs in explicitly and login() can wait for the flag to
        // flip.
        SystemKit.shared().setLogin(false);
        BOBBusNotifyProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the bus would keep this test instance and feed it the next test's events.
        BOBBusNotifyProvider.getInstance().unregister(this);
    }

    @Test
    public void progressListsEachRoomAndTheMessage() {
        BOBMainActivity main = open(clinic(0));
        main.findViewById(R.id.toolbar_progress_layout).performClick();
        View screen = current(main).getView();
        ViewGroup rows = screen.findViewById(R.id.list_layout);
        // The stub clinic has two rooms; rows appear only after the fetch and the delayed redraw.
        until(() -> rows.getChildCount() == 2);
        assertEquals("第一診 陳大文 12", row(rows.getChildAt(0), R.id.room, R.id.doctor, R.id.number));
        assertEquals("第二診 李美玲 5", row(rows.getChildAt(1), R.id.room, R.id.doctor, R.id.number));
        assertEquals("目前看診進度正常，請留意叫號。", row(screen, R.id.message));
    }

    @Test
    public void failedFetchIsRetriedThreeTimesOnlyWhileItsScreenIsCurrent() {
        BOBMainActivity main = open(clinic(0));
        // An unknown clinic code makes every fetch fail on the stub server, and each failure
        // arrives as an ERROR event.
        SystemKit.shared().setVCode("NO-SUCH-CLINIC");
        // Menu id 1 opens progress and id 4 the records screen, as the assertions in this file
        // show.
        menu(main, 1);
        menu(main, 4); // left before the failure comes back: no retry
        until(() -> errors() == 1);
        // Settling for a second shows that no retry follows once the progress screen is no longer
        // current.
        settle();
        assertEquals(1, errors());
        menu(main, 1);
        // Back on progress, the count rises from 1 to 5: one new failed fetch plus three retries.
        until(() -> errors() == 5);
        settle();
        assertEquals(5, errors());
        assertTrue(current(main) instanceof BOBProgressFragment);
    }

    @Test
    public void timetableRegistersTheMotherAndShowsAClosedSlotsMessage() {
        BOBMainActivity main = open(clinic(0));
        login(main, "A223456789", "abc123");
        menu(main, 3);
        RecyclerView list = current(main).getView().findViewById(R.id.recycleview);
        until(() -> list.getAdapter().getItemCount() > 0);
        List<BOBScheduleList> days = DataKit.shared().getBOBScheduleList();
        // The stub timetable holds 28 days, one list item each.
        assertEquals(28, list.getAdapter().getItemCount());
        LocalDate first = LocalDate.parse(days.get(0).getDate());
        // getDayOfWeek numbers Monday 1 to Sunday 7, and % 7 maps Sunday to index 0. For example,
        // a Sunday gives 7 % 7 = 0, "日", and a Monday gives 1, "一".
        assertEquals(first + " (星期" + "日一二三四五六".charAt(first.getDayOfWeek().getValue() % 7) + ")",
                row(holder(list, 0), R.id.date));

        // A closed slot answers a tap with that slot's own message as a toast, not with the person
        // menu.
        int[] closed = lastSlot(false);
        slotView(list, closed).performClick();
        assertEquals(message(closed), ShadowToast.getTextOfLatestToast());

        slotView(list, lastSlot(true)).performClick();
        until(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu persons = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, persons.getMenu().size());
        assertEquals("媽媽 王寶寶", persons.getMenu().getItem(0).getTitle() + " " + persons.getMenu().getItem(1).getTitle());
        // Choosing the mother (item 0) leads to the confirm dialog.
        shadowOf(persons).getOnMenuItemClickListener().onMenuItemClick(persons.getMenu().getItem(0));
        assertTrue(confirm().endsWith("\n\n備註\n" + NOTE));
        assertEquals("掛號成功，號碼為1\n" + NOTE, reply(main));
        // After a successful registration the content screen is removed, so no fragment carries
        // the tag.
        assertNull(current(main));
    }

    /** Left while the person menu's babies are being fetched: no menu, no loading left, nothing thrown. */
    @Test
    public void timetableLeftBeforeTheBabiesArrive() throws Exception {
        BOBMainActivity main = open(clinic(0));
        login(main, "A223456789", "abc123");
        menu(main, 3);
        RecyclerView list = current(main).getView().findViewById(R.id.recycleview);
        until(() -> list.getAdapter().getItemCount() > 0);
        View slot = slotView(list, lastSlot(true));
        // The back press comes before the looper runs the reply, so the babies arrive after the
        // screen has gone; the list of what was thrown must be empty.
        assertEquals(List.of(), HeldReplies.thrownAfter(() -> {
            slot.performClick();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        // The loading dialog shown for the fetch must be closed, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timetableSendsAUserWithoutBabiesToUserInfoAndOpensFromAPush() {
        Intent toMain = clinic(0);
        // A push action passed in the start intent opens the timetable straight away, before any
        // menu tap.
        toMain.putExtra("MessageAction.tag", new MessageAction(MessageAction.ACTIVITY_ID_SCHEDULE, "BS01", 0, 3, ""));
        BOBMainActivity main = open(toMain);
        assertTrue(current(main) instanceof BOBDataScheduleTableFragment);
        login(main, "F212345678", "pass5678");
        RecyclerView list = current(main).getView().findViewById(R.id.recycleview);
        until(() -> list.getAdapter().getItemCount() > 0);
        slotView(list, lastSlot(true)).performClick();
        // This user has no babies, so tapping an open slot opens the user-info page, whose URL
        // ends with the user's token.
        until(() -> current(main) instanceof BOBNewsDetailFragment);
        assertTrue(current(main).getArguments().getString("url")
                .endsWith("/appUserInfo/" + SystemKit.shared().getUserToken()));
    }

    @Test
    public void onlineRegistrationShowsWeeklyTabsAndRegisters() {
        BOBMainActivity main = open(clinic(0));
        login(main, "A223456789", "abc123");
        View screen = onlineRegistration(main);
        ViewGroup mon = screen.findViewById(R.id.mon_sub_layout);
        // The afternoon name is empty, so joining four texts leaves two spaces between the doctor
        // names.
        assertEquals("第一診 陳大文  陳大文", row(mon.getChildAt(0), R.id.room, R.id.morning_name, R.id.afternoon_name, R.id.night_name));
        assertEquals(View.GONE, screen.findViewById(R.id.tue_layout).getVisibility());
        // fun_kid switches the week to the other tabs' data: Monday's row is hidden and Tuesday's
        // is shown.
        screen.findViewById(R.id.fun_kid).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.mon_layout).getVisibility());
        ViewGroup tue = screen.findViewById(R.id.tue_sub_layout);
        assertEquals("第二診 李美玲", row(tue.getChildAt(0), R.id.room, R.id.morning_name));

        // fun_woman switches back, so Monday's night slot can be tapped.
        screen.findViewById(R.id.fun_woman).performClick();
        mon.getChildAt(0).findViewById(R.id.night_name).performClick();
        assertTrue(confirm().startsWith("第一診/晚上/陳大文\n"));
        assertEquals("掛號成功，號碼為1\n" + NOTE, reply(main));
        assertNull(current(main));
    }

    @Test
    public void registrationReplyCodesAndFailedSends() {
        BOBMainActivity main = open(clinic(0));
        login(main, "A223456789", "abc123");
        View screen = onlineRegistration(main);
        tapAndConfirm(weekSlot(screen, R.id.mon_sub_layout, R.id.night_name));
        assertTrue(reply(main).startsWith("掛號成功，號碼為1")); // 0000
        // The screen closed after the success, so it is reopened before the next registration.
        screen = onlineRegistration(main);
        tapAndConfirm(weekSlot(screen, R.id.mon_sub_layout, R.id.night_name));
        assertEquals("預約號碼: 1\n您已掛過此時段", reply(main)); // number given
        tapAndConfirm(weekSlot(screen, R.id.fri_sub_layout, R.id.morning_name));
        assertEquals("醫師休診，暫停掛號", reply(main)); // 9999

        // A schedule id the server does not know is sent straight through setRegistration,
        // bypassing the screens.
        BOBRegistrationData unknown = new BOBRegistrationData();
        unknown.setVCode("BS01");
        unknown.setScheduleId("BS01-XX-20000101");
        unknown.setIdentityCard("A223456789");
        main.setRegistration(unknown, false);
        assertEquals("查無此門診時段\n請重新選擇掛號時段", reply(main)); // other code

        SystemKit.shared().setVCode("NO-SUCH-CLINIC");
        screen.findViewById(R.id.fun_woman).performClick(); // rows rebuilt for the unknown clinic
        tapAndConfirm(weekSlot(screen, R.id.mon_sub_layout, R.id.night_name));
        assertEquals("掛號失敗", reply(main));
        // More than one error, since the fetch for the unknown clinic failed before the send did.
        assertTrue(errors() > 1);
    }

    @Test
    public void recordsAreQueriedAndOneIsCancelled() {
        BOBMainActivity main = open(clinic(0));
        menu(main, 4);
        View screen = current(main).getView();
        // An empty birthday is refused with a prompt before anything is sent.
        query(screen, "A223456789", "");
        assertEquals("請輸入身分證字號與生日", reply(main));

        query(screen, "A223456789", "1990-01-01");
        until(() -> ShadowDialog.getLatestDialog() instanceof RegistrationRecordDialogBuilder);
        Dialog records = ShadowDialog.getLatestDialog();
        RecyclerView rows = records.findViewById(R.id.recycleview);
        until(() -> rows.getChildCount() == 1);
        assertEquals("第一診 陳大文 早 1", row(rows.getChildAt(0), R.id.room, R.id.doctor, R.id.duty, R.id.number));
        rows.getChildAt(0).findViewById(R.id.cancel).performClick();
        assertTrue(reply(main).startsWith("已取消 "));
        // Cancelling answers with a reply dialog and closes the records dialog.
        assertFalse(records.isShowing());

        query(screen, "A223456789", "1990-01-01");
        // The only record was cancelled, so the same query now finds none.
        assertEquals(main.getString(R.string.no_record), reply(main));
    }

    @Test
    public void remindersAreListedAndAddedForANotifiedRegistration() {
        BOBMainActivity main = open(clinic(0));
        login(main, "A223456789", "abc123");
        // Menu id 2 opens the reminders; the logged-in user starts with one reminder.
        RecyclerView list = reminders(main, 1);
        assertEquals("第一診 2025-03-03 看診號：8 醫師：陳大文",
                row(holder(list, 0), R.id.subject, R.id.date, R.id.number, R.id.doctor_name));

        main.getDataScheduleAll();
        // lastSlot reads the shared schedule list, so that list must be loaded first.
        until(() -> !DataKit.shared().getBOBScheduleList().isEmpty());
        BOBRegistrationData data = new BOBRegistrationData();
        data.setVCode("BS01");
        data.setScheduleId(id(lastSlot(true)));
        data.setIdentityCard("B123456780");
        // The second argument set to true makes the registration add a reminder. The wait below is
        // for its BOBResponseB response, after which the list holds two entries.
        main.setRegistration(data, true);
        assertTrue(reply(main).startsWith("掛號成功，號碼為1"));
        until(() -> events.stream().anyMatch(e -> e.getData() instanceof BOBResponseB));
        assertEquals("看診號：1", row(holder(reminders(main, 2), 1), R.id.number));

        BOBRegistration visit = new BOBRegistration();
        visit.setNumber("7");
        visit.setName("第二診");
        visit.setDate("2025-04-01");
        visit.setDoctor("李美玲");
        // The detail screen sets a reminder for this visit, replies, and closes itself, leaving
        // the reminders list current.
        main.addFragment(BOBAlarmDetailFragment.createFragment(visit));
        assertEquals("提醒設定成功", reply(main));
        assertTrue(current(main) instanceof BOBAlarmFragment); // the detail closed itself
        current(main).getView().findViewById(R.id.goback).performClick();
        // Going back clears the content, so reminders() can open a fresh list and see three
        // entries, the new number 7 last.
        until(() -> current(main) == null);
        assertEquals("看診號：7", row(holder(reminders(main, 3), 2), R.id.number));

        // Cancelling a registration removes the reminder of its number, as the record's cancel does.
        current(main).getView().findViewById(R.id.goback).performClick();
        until(() -> current(main) == null);
        // deletePushRemind returns the request id; waiting for that id's END event ensures the
        // removal finished before the count is checked as 2 again.
        long removed = BOBCommunicationLogic.getInstance().deletePushRemind("7");
        until(() -> events.stream().anyMatch(e -> e.getRequestId() == removed && e.getRequestEvent() == BOBRequestEvent.Event.END));
        reminders(main, 2);
    }

    /* helpers */

    /** The company screen's intent to the main screen of the clinic at this position. */
    private Intent clinic(int position) {
        // Builds the company screen and taps the row, so the main screen receives exactly the
        // intent the app would send.
        BOBCompanyActivity company = Robolectric.buildActivity(BOBCompanyActivity.class).setup().get();
        ListView list = company.findViewById(R.id.company_list);
        // The clinic list loads from the server; tapping before it holds the position would start
        // nothing.
        Await.until(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        return shadowOf(company).getNextStartedActivity();
    }

    private BOBMainActivity open(Intent toMain) {
        return Robolectric.buildActivity(BOBMainActivity.class, toMain).setup().get();
    }

    private void login(BOBMainActivity main, String id, String password) {
        // Cleared first, so the wait below can only be ended by this postLogin.
        SystemKit.shared().setLogin(false);
        main.postLogin(id, password);
        until(() -> SystemKit.shared().isLogin());
    }

    private void menu(BOBMainActivity main, int id) {
        // Only the id is filled in. 1 opens progress, 2 reminders, 3 timetable and 4 records, as
        // the tests here use them.
        main.onActionItemClick.onActionClick(new Action(id, "", "", 0));
    }

    private View onlineRegistration(BOBMainActivity main) {
        main.findViewById(R.id.toolbar_online_register_layout).performClick();
        View screen = current(main).getView();
        // Monday's sub-layout holds one row once the week has loaded and been drawn.
        until(() -> ((ViewGroup) screen.findViewById(R.id.mon_sub_layout)).getChildCount() == 1);
        return screen;
    }

    /** The first row's slot of a weekday on the online registration screen. */
    private static View weekSlot(View screen, int day, int shift) {
        return ((ViewGroup) screen.findViewById(day)).getChildAt(0).findViewById(shift);
    }

    private RecyclerView reminders(BOBMainActivity main, int count) {
        menu(main, 2);
        assertTrue(current(main) instanceof BOBAlarmFragment);
        RecyclerView list = current(main).getView().findViewById(R.id.recycleview);
        // Waits for this exact count, so each call also checks how many reminders exist.
        until(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private void query(View screen, String id, String birthday) {
        ((EditText) screen.findViewById(R.id.edit_id)).setText(id);
        ((EditText) screen.findViewById(R.id.edit_birth)).setText(birthday);
        screen.findViewById(R.id.submit).performClick();
    }

    private static Fragment current(BOBMainActivity main) {
        // Returns null when no content screen is shown, as after a successful registration.
        return main.getSupportFragmentManager().findFragmentByTag(BOBMainActivity.ADD_CONTENT_TAG);
    }

    private int errors() {
        // Counts ERROR events from every request since setUp, not only from the current screen.
        return (int) events.stream().filter(e -> e.getRequestEvent() == BOBRequestEvent.Event.ERROR).count();
    }

    /** Await.until that also runs delayed messages (the screens redraw 500 ms after a change). */
    private static void until(BooleanSupplier condition) {
        Await.until(() -> {
            // Each poll advances 100 ms of looper time, so the 500 ms redraws run after a few
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper for a second, for requests that should not come. */
    private static void settle() {
        // The second is measured on the wall clock, while each poll still steps the looper.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the given views, joined by spaces. */
    private static String row(View view, int... ids) {
        // Each id must name a TextView inside view. The ids' order sets the order of the texts,
        // and an empty text still takes its place.
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return String.join(" ", texts);
    }

    private static View holder(RecyclerView list, int position) {
        // A position off screen has no holder until the list scrolls to it and lays out again.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The last month-table slot with an id and this open flag: {date row, room line, shift}. */
    private static int[] lastSlot(boolean open) {
        // found is overwritten on every match, so the last one wins; null means no such slot.
        int[] found = null;
        List<BOBScheduleList> days = DataKit.shared().getBOBScheduleList();
        for (int p = 0; p < days.size(); p++) {
            // line counts rooms in the map's iteration order, which schedule() relies on to find
            // the same room again. For example, a night slot of the second room on day 2 gives {2,
            // 1, 2}.
            int line = 0;
            for (BOBSchedule s : days.get(p).getClinicIdMap().values()) {
                String[] ids = {s.getMorningId(), s.getAfternoonId(), s.getNightId()};
                Boolean[] opens = {s.getShouldRegiMorning(), s.getShouldRegiAfternoon(), s.getShouldRegiNight()};
                for (int k = 0; k < 3; k++) {
                    // A slot counts only if it has an id; a slot without one cannot be registered
                    // or tapped.
                    if (!ids[k].isEmpty() && opens[k] == open) found = new int[]{p, line, k};
                }
                line++;
            }
        }
        return found;
    }

    private static BOBSchedule schedule(int[] slot) {
        // slot[1] indexes the day's rooms in values() order, as lastSlot counted them.
        return new ArrayList<>(DataKit.shared().getBOBScheduleList().get(slot[0]).getClinicIdMap().values()).get(slot[1]);
    }

    private static String id(int[] slot) {
        BOBSchedule s = schedule(slot);
        return new String[]{s.getMorningId(), s.getAfternoonId(), s.getNightId()}[slot[2]];
    }

    private static String message(int[] slot) {
        BOBSchedule s = schedule(slot);
        return new String[]{s.getRegiMessgeMorning(), s.getRegiMessgeAfterNoon(), s.getRegiMessgeNight()}[slot[2]];
    }

    private static View slotView(RecyclerView list, int[] slot) {
        // The date row's sub_layout holds one line per room; slot[1] picks the line and SHIFTS
        // turns slot[2] into the shift view.
        ViewGroup lines = holder(list, slot[0]).findViewById(R.id.sub_layout);
        return lines.getChildAt(slot[1]).findViewById(SHIFTS[slot[2]]);
    }

    private static void tapAndConfirm(View slot) {
        slot.performClick();
        // The confirm text is dropped here; callers read the outcome through reply().
        confirm();
    }

    /** Presses the right button of the confirm dialog just shown and returns its text. */
    private static String confirm() {
        // Waits until the dialog is showing, not just created, so the message and buttons are in
        // place.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = row(dialog.getWindow().getDecorView(), R.id.custom_dialog_message);
        // The right button confirms; this sends the request whose answer reply() reads.
        dialog.findViewById(R.id.custom_dialog_right_btn).performClick();
        return text;
    }

    /** Waits for the activity's message dialog, closes it and returns its text. */
    private static String reply(BOBMainActivity main) {
        // mShowDialog is the activity's message dialog; a dismissed one fails the showing check,
        // so each call waits for the next message.
        until(() -> main.mShowDialog != null && main.mShowDialog.isShowing());
        Dialog dialog = main.mShowDialog;
        // The message is the first non-empty text found depth-first in the dialog.
        String text = firstText(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return text;
    }

    private static String firstText(View view) {
        // Buttons are TextViews too; they are skipped so a button label is never returned. Empty
        // texts are passed over, and null means none was found.
        if (view instanceof TextView && !(view instanceof Button)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) return text;
            }
        }
        return null;
    }
}
