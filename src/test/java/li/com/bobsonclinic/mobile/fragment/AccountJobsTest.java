/*
 * Runs the login, forgot-password and change-password flows through real activities and fragments
 * against StubServer, asserting the dialogs shown, the session in SystemKit and the values kept by
 * BOBPreferenceLogic. Helpers open the clinic list and main menu, tap menu cells by their Action
 * id, fill form fields and wait for the custom message dialog. Every activity started goes into a
 * list so close can destroy it and drop its bus subscription. seed resets the server and clears
 * the login flag, so each test begins logged out; tests that simulate a second run clear the flag
 * again and open a fresh clinic list, relying on the credentials kept from before.
 */
package li.com.bobsonclinic.mobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.HeldReplies;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.activity.BOBCompanyActivity;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BaseFragmentActivity;
import li.com.bobsonclinic.mobile.data.Action;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import stub.server.StubServer;

/** Login (both hosts), forgot password, change password, and the checks they rest on. */
@RunWith(StubServerRunner.class)
public class AccountJobsTest {
    /**
     * Controllers of every activity opened through start, kept so close can tear each one down
     * after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void seed() throws Exception {
        StubServer.reset();
        // The login flag is held in SystemKit across tests, so it is cleared here to begin logged
        // out.
        SystemKit.shared().setLogin(false);
    }

    @After
    public void close() {
        // Activities stay subscribed to the bus until destroyed.
        for (ActivityController<?> c : started) {
            // Walks each activity back through pause, stop and destroy, the reverse of what setup
            // brought it through.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup brings the activity through create, start and resume, so the returned activity is
        // already on screen.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private BOBCompanyActivity company() {
        BOBCompanyActivity company = start(BOBCompanyActivity.class, null);
        ListView list = company.findViewById(R.id.company_list);
        // Waits until the clinic list shows at least two rows, so clicks and the login button act
        // on a loaded screen.
        Await.until(() -> list.getAdapter().getCount() >= 2);
        return company;
    }

    /** The main menu of the first clinic, opened from the clinic list. */
    private BOBMainActivity main() {
        BOBCompanyActivity company = company();
        ((ListView) company.findViewById(R.id.company_list)).performItemClick(null, 0, 0);
        // The row click starts the main screen by intent; that intent is replayed and the
        // controller tracked for teardown.
        return start(BOBMainActivity.class, shadowOf(company).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static void tapMenu(BOBMainActivity main, int id) {
        // Instead of relying on laid-out children, each position is bound into a freshly created
        // view holder and its tag is matched against id.
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(cell, i);
            // The cell's tag must be an Action; any other tag type throws ClassCastException here.
            if (((Action) cell.itemView.getTag()).getId() == id) {
                cell.itemView.performClick();
                // Idles the main looper so the click's posted work, such as a fragment
                // transaction, runs before the helper returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no position carries the requested id.
        fail("no menu item " + id);
    }

    private static Fragment content(FragmentActivity host) {
        // Null when nothing is added under the content tag, which is how the clinic list looks
        // once its login form is gone.
        return host.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.ADD_CONTENT_TAG);
    }

    private static View form(FragmentActivity host) {
        // Asserts the content is the login fragment before handing back its view, so typing always
        // goes to that form.
        assertTrue(content(host) instanceof BOBLoginFragment);
        return content(host).getView();
    }

    private static EditText type(View form, int id, String text) {
        EditText field = form.findViewById(id);
        field.setText(text);
        return field;
    }

    private static void typeLogin(View form, String id, String password) {
        type(form, R.id.name_id, id);
        type(form, R.id.password, password);
    }

    private static String shownText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has been shown, the latest one is closed or it lacks the
        // message view, so Await keeps polling instead of failing.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.custom_dialog_message);
        return t == null ? null : t.getText().toString();
    }

    /** Waits for the message dialog, checks its text and closes it. */
    private static void expectDialog(String text) {
        try {
            // On a timeout the check is repeated with assertEquals, so the failure reports the
            // expected and actual text rather than a bare timeout.
            Await.until(() -> text.equals(shownText()));
        } catch (AssertionError e) {
            assertEquals(text, shownText());
        }
        // Dismissing and idling clears the dialog so the next expectDialog cannot match a stale
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the form of a menu item that needs login. */
    private static void login(BOBMainActivity main, String id, String password) {
        // Menu item 8 opens the login form while logged out.
        tapMenu(main, 8);
        View form = form(main);
        typeLogin(form, id, password);
        form.findViewById(R.id.submit).performClick();
        // Returns once the login fragment has left the content slot.
        Await.until(() -> !(content(main) instanceof BOBLoginFragment));
    }

    private static void askAccount(String account) {
        // Fills the latest alert dialog, the forgot-password prompt, with the account and submits
        // it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edit_id)).setText(account);
        ask.findViewById(R.id.buttonSubmit).performClick();
    }

    /** Counts the requests that were answered. */
    public static class Answered {
        /**
         * volatile because the bus may deliver on another thread while the test reads count.
         */
        volatile int count;

        @Subscribe
        public void on(BOBRequestEvent e) {
            // Only SUCCEED counts; ERROR and END events are ignored.
            if (e.getRequestEvent() == BOBRequestEvent.Event.SUCCEED) count++;
        }
    }

    /** Login in the main menu: submit → token kept, loading closed, form popped and prefilled next run. */
    @Test
    public void loginFromMenuKeepsTokenAndClosesForm() {
        BOBMainActivity main = main();
        tapMenu(main, 8);
        View form = form(main);
        typeLogin(form, "A223456789", "abc123");
        form.findViewById(R.id.submit).performClick();
        // Right after submit the latest dialog is the loading dialog; it must show while the
        // request is out and be closed once the form is popped.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Await.until(() -> !(content(main) instanceof BOBLoginFragment));
        assertFalse(loading.isShowing());
        assertTrue(SystemKit.shared().isLogin());
        assertEquals("A223456789", SystemKit.shared().getCurrentUserId());
        assertFalse(SystemKit.shared().getUserToken().isEmpty());
        // The token held in SystemKit is non-empty and equals the copy kept in preferences.
        assertEquals(SystemKit.shared().getUserToken(), BOBPreferenceLogic.getInstance().getUserToken());

        // A new run (the login flag is per run): the form opens with the ID and password kept.
        SystemKit.shared().setLogin(false);
        BOBCompanyActivity company = company();
        company.findViewById(R.id.btn_login).performClick();
        // ID and password were kept from the earlier login and are prefilled on the new form.
        assertEquals("A223456789", ((TextView) form(company).findViewById(R.id.name_id)).getText().toString());
        assertEquals("abc123", ((TextView) form(company).findViewById(R.id.password)).getText().toString());
    }

    /** Login on the clinic list: the keyboard's action on the password field submits. */
    @Test
    public void loginInCompanyScreenByKeyboardAction() {
        BOBCompanyActivity company = company();
        company.findViewById(R.id.btn_login).performClick();
        View form = form(company);
        typeLogin(form, "F212345678", "wrong");
        EditText password = form.findViewById(R.id.password);
        // Passes the field's configured action, the low bits of imeOptions, as the keyboard would.
        password.onEditorAction(password.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // The server's error code 3 is shown in front of its message, and the form stays open.
        expectDialog("3 密碼錯誤");
        assertTrue(content(company) instanceof BOBLoginFragment);

        type(form, R.id.password, "pass5678");
        password.onEditorAction(password.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        // Logging in from the clinic list leaves no content fragment at all, unlike the main menu,
        // which shows the item that asked for login.
        Await.until(() -> content(company) == null);
        assertTrue(SystemKit.shared().isLogin());
        // The registration ID kept in preferences is the one just used.
        assertEquals("F212345678", BOBPreferenceLogic.getInstance().getUserRgistrationId());
    }

    /** Empty fields are refused before any request; a wrong password (Enter key) gets the server's code. */
    @Test
    public void loginRefusalsKeepTheForm() throws Exception {
        BOBMainActivity main = main();
        tapMenu(main, 8);
        View form = form(main);
        // The ID is checked first: with it empty the ID prompt shows even though a password is
        // present.
        typeLogin(form, "", "abc123");
        form.findViewById(R.id.submit).performClick();
        expectDialog("請填入身份證字號");
        typeLogin(form, "A223456789", "");
        form.findViewById(R.id.submit).performClick();
        expectDialog("請填入密碼");

        typeLogin(form, "A223456789", "abc999");
        // The wrong-password reply still counts as SUCCEED, since the request itself was answered;
        // exactly one is expected for one key press.
        Answered answered = new Answered();
        BOBBusNotifyProvider.getInstance().register(answered);
        // One press of the Enter key, down and up, sends one login.
        form.findViewById(R.id.password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        form.findViewById(R.id.password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        expectDialog("3 密碼錯誤");
        // Sleeps and idles so that a second login, had the key-up also sent one, would be answered
        // and counted before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        BOBBusNotifyProvider.getInstance().unregister(answered);
        assertEquals(1, answered.count);
        assertTrue(content(main) instanceof BOBLoginFragment);
        // A refused login keeps the form and leaves the user logged out.
        assertFalse(SystemKit.shared().isLogin());
    }

    /** A later call answered "Auth Fail" shows token_fail and opens the login screen. */
    @Test
    public void authFailFromAnotherCallOpensLogin() throws Exception {
        BOBMainActivity main = main();
        login(main, "A223456789", "abc123");
        StubServer.reset(); // the server forgets the tokens it issued
        // Already logged in, item 8 now sends a call carrying the token the server forgot.
        tapMenu(main, 8);
        expectDialog(main.getString(R.string.token_fail));
        assertTrue(content(main) instanceof BOBLoginFragment);
    }

    /** Forgot password in both hosts: the account goes to the server and its reply, or refusal, is shown. */
    @Test
    public void forgotPasswordInBothHosts() {
        BOBMainActivity main = main();
        tapMenu(main, 8);
        form(main).findViewById(R.id.btn_forget_password).performClick();
        askAccount("A223456789");
        // The server's reply, with its masked e-mail, is shown as the dialog text.
        expectDialog("密碼重設通知已寄至 m***@mail.example");

        BOBCompanyActivity company = company();
        company.findViewById(R.id.btn_login).performClick();
        form(company).findViewById(R.id.btn_forget_password).performClick();
        // An empty account gets the ID prompt in its own wording, distinct from the login form's.
        askAccount("");
        expectDialog("請輸入身分證字號");
        form(company).findViewById(R.id.btn_forget_password).performClick();
        askAccount("Z999999999");
        // An unknown account gets the server's refusal.
        expectDialog("查無此帳號");
    }

    /**
     * Fills the four fields of the change-password screen in the same order as the rows of
     * passwordRulesShowTheirOwnDialog, then submits.
     */
    private static void fillPasswords(View screen, String password, String again, String email, String old) {
        type(screen, R.id.new_password, password);
        type(screen, R.id.new_password_again, again);
        type(screen, R.id.edit_email, email);
        type(screen, R.id.edit_old_password, old);
        screen.findViewById(R.id.submit).performClick();
    }

    /** Change password: e-mail prefilled, wrong old password refused, then changed; only the new one logs in. */
    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        BOBMainActivity main = main();
        login(main, "A223456789", "abc123");
        // Menu item 15 opens the change-password screen.
        tapMenu(main, 15);
        View screen = content(main).getView();
        EditText email = screen.findViewById(R.id.edit_email);
        // The e-mail field is filled asynchronously from the user's profile, so the test waits for
        // the seeded address.
        Await.until(() -> "mother@mail.example".equals(email.getText().toString()));

        fillPasswords(screen, "new.1234", "new.1234", "new@mail.example", "abc12");
        expectDialog("舊密碼錯誤");
        // Submit stays enabled after a refusal so the user can try again.
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        fillPasswords(screen, "new.1234", "new.1234", "new@mail.example", "abc123");
        expectDialog("密碼修改成功");

        // Leaving and reopening the screen must show the new e-mail, now held by the server.
        screen.findViewById(R.id.goback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenu(main, 15);
        EditText stored = content(main).getView().findViewById(R.id.edit_email);
        Await.until(() -> "new@mail.example".equals(stored.getText().toString()));
        // Left before the profile arrives: nothing is filled in and nothing throws.
        main.onBackPressed();
        // Opens item 15 and backs out before idling, so the profile reply lands on a screen
        // already gone; the list from HeldReplies.thrownAfter must be empty.
        assertEquals(List.of(), HeldReplies.thrownAfter(() -> {
            tapMenu(main, 15);
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }));

        // A new run: the form is prefilled with the old password, which the server now refuses.
        SystemKit.shared().setLogin(false);
        BOBCompanyActivity company = company();
        company.findViewById(R.id.btn_login).performClick();
        // Submitting the prefilled form sends the old password.
        form(company).findViewById(R.id.submit).performClick();
        expectDialog("3 密碼錯誤");
        // Only the password is replaced; the prefilled ID stays.
        type(form(company), R.id.password, "new.1234");
        form(company).findViewById(R.id.submit).performClick();
        Await.until(() -> content(company) == null);
        assertTrue(SystemKit.shared().isLogin());
    }

    /** The checks of BOBUpdatePasswordFragment.checkData, in order, each with its own dialog. */
    @Test
    public void passwordRulesShowTheirOwnDialog() {
        BOBMainActivity main = main();
        tapMenu(main, 15);
        View screen = content(main).getView();
        // Each row is new password, confirmation, e-mail, old password and the expected dialog, in
        // check order: empty; too short or bad characters (abc has 3 characters, one row has a
        // space, one non-ASCII letters); mismatch; bad e-mail (no @, or empty); empty old
        // password. ab|.1 passes the character rule.
        String[][] cases = {
                {"", "", "a@b.example", "old", "請填入新密碼"},
                {"abc", "abc", "a@b.example", "old", "請輸入4位以上的英文或數字"},
                {"ab c1", "ab c1", "a@b.example", "old", "請輸入4位以上的英文或數字"},
                {"密碼1234", "密碼1234", "a@b.example", "old", "請輸入4位以上的英文或數字"},
                {"ab|.1", "ab|.2", "a@b.example", "old", "再次確認密碼不符"},
                {"ab|.1", "ab|.1", "a.example", "old", "電子郵件信箱格式不符"},
                {"ab|.1", "ab|.1", "", "old", "電子郵件信箱格式不符"},
                {"ab|.1", "ab|.1", "a@b.example", "", "請輸入原密碼"},
        };
        for (String[] c : cases) {
            fillPasswords(screen, c[0], c[1], c[2], c[3]);
            expectDialog(c[4]);
        }
        // Submit remains enabled after every refusal.
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
    }
}
