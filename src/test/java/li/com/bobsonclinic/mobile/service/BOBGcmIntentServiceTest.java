/*
 * Feeds BOBGcmIntentService a GCM receive intent built from key/value extras and checks two
 * effects: the notification it posts, whose tap opens BOBSplashActivity with a MessageAction
 * extra, and the message dialog the main screen shows when it gets the broadcast. clinicScreen
 * selects a hospital in DataKit before building BOBMainActivity, and the tests move that screen
 * through its lifecycle to show the dialog appears only while it is resumed.
 */
package li.com.bobsonclinic.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BOBSplashActivity;
import li.com.bobsonclinic.mobile.data.BOBHospital;
import li.com.bobsonclinic.mobile.data.MessageAction;
import li.com.bobsonclinic.mobile.manager.DataKit;

/** A GCM message intent → notification and the FCM_MESSAGE_TAG broadcast to the main screen. */
@RunWith(StubServerRunner.class)
public class BOBGcmIntentServiceTest {

    private ActivityController<BOBMainActivity> clinicScreen() {
        BOBHospital hospital = new BOBHospital();
        hospital.setName("榜生婦產科診所");
        hospital.setPermission_id("1");
        hospital.setVcode("BS01");
        // The hospital is selected in DataKit before the screen is built, and its name travels as
        // the title extra.
        DataKit.shared().setSelectedHospital(hospital);
        return Robolectric.buildActivity(BOBMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BOBMainActivity.class).putExtra("title", hospital.getName()));
    }

    /** Runs the service on a message intent with these extras; returns the notifications on screen. */
    private List<Notification> deliver(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Arguments alternate key and value; an odd count reads past the end of the array and
        // throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // handleIntent runs the service's work on the test thread; idling the main looper then
        // delivers what it posted, such as the broadcast to the screen.
        Robolectric.buildIntentService(BOBGcmIntentService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every notification the manager holds, not only the newest.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The text of the message dialog showing on this screen, or null. */
    private static String dialogText(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog whose base context is this activity counts, so dialogs from
            // other screens are skipped.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
                return ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
            }
        }
        return null;
    }

    private static MessageAction tapAction(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BOBSplashActivity.class.getName(), tap.getComponent().getClassName());
        // The action travels as a parcelable under MessageAction.tag.
        return tap.getParcelableExtra("MessageAction.tag");
    }

    @Test
    public void messageIsNotifiedAndShownOnTheOpenScreen() {
        ActivityController<BOBMainActivity> controller = clinicScreen().setup();
        List<Notification> shown = deliver("message", "明日門診異動", "activity_id", "5",
                "vcode", "BS01", "item_id", "2", "hospital_id", "1");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("明日門診異動", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // activity_id 5 comes back as the action's id.
        assertEquals(5, tapAction(notification).getActivityId());
        assertEquals("明日門診異動", dialogText(controller.get()));

        // Missing numeric fields take the defaults: activity 0, so the text is shown.
        ShadowDialog.getLatestDialog().dismiss();
        shown = deliver("message", "報告已上傳");
        // Still one notification after a second message, so the new one takes the place of the
        // first.
        assertEquals(1, shown.size());
        assertEquals(0, tapAction(shown.get(0)).getActivityId());
        assertEquals("報告已上傳", dialogText(controller.get()));
        controller.pause();
    }

    @Test
    public void broadcastIsHandledOnlyWhileResumed() {
        // Created and started but not resumed.
        ActivityController<BOBMainActivity> controller = clinicScreen().create().start();
        deliver("message", "未開啟", "activity_id", "5");
        // No dialog while the screen is not resumed.
        assertNull(dialogText(controller.get()));

        controller.resume();
        deliver("message", "開啟中", "activity_id", "5");
        assertEquals("開啟中", dialogText(controller.get()));
        ShadowDialog.getLatestDialog().dismiss();

        // After pause the broadcast is ignored again.
        controller.pause();
        deliver("message", "已暫停", "activity_id", "5");
        assertNull(dialogText(controller.get()));
    }
}
