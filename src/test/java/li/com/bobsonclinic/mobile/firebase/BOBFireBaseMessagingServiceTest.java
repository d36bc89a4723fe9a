/*
 * Drives BOBFireBaseMessagingService directly with Firebase-style data messages and follows what
 * the user then sees. receive builds a RemoteMessage from key/value pairs and expects exactly one
 * posted notification. tap replays that notification's saved intent through BOBSplashActivity and
 * BOBCompanyActivity into BOBMainActivity, so each test checks the notification before the
 * screens. The token test listens on the Otto bus for BOBRequestEvent data while onNewToken sends
 * device tokens under different user tokens, then reads back what StubServer stored;
 * StubServer.reset before each test restores the seeded users.
 */
package li.com.bobsonclinic.mobile.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.activity.BOBCompanyActivity;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BOBSplashActivity;
import li.com.bobsonclinic.mobile.activity.BaseFragmentActivity;
import li.com.bobsonclinic.mobile.fragment.BOBDataScheduleTableFragment;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.request.BOBUpdateDeviceTokenRequest;
import stub.server.StubServer;
import zk.android.networking.RequestError;

/** A push message → notification → tap → splash → clinic → the message's action; push tokens. */
@RunWith(StubServerRunner.class)
public class BOBFireBaseMessagingServiceTest {

    @Before
    public void seed() throws Exception {
        StubServer.reset();
    }

    /** Hands the data keys to the service as Firebase does and returns the one notification posted. */
    private Notification receive(String... keyValues) {
        Bundle data = new Bundle();
        // Arguments alternate key and value, so callers must pass pairs; an odd count reads past
        // the end of the array and throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // Builds and creates a fresh service for each message and calls onMessageReceived on the
        // test thread.
        Robolectric.buildService(BOBFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The count covers every notification the manager holds, so a second receive in the same
        // test would fail here.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Taps the notification and goes on as the user does: splash, then the first clinic. */
    private BOBMainActivity tap(Notification notification) {
        // The content intent is a PendingIntent; its saved intent must target the splash screen,
        // carrying the extras the service attached.
        Intent toSplash = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BOBSplashActivity.class.getName(), toSplash.getComponent().getClassName());
        BOBSplashActivity splash = Robolectric.buildActivity(BOBSplashActivity.class, toSplash).setup().get();
        // The splash screen's next started activity is replayed to build the clinic list.
        BOBCompanyActivity company = Robolectric.buildActivity(BOBCompanyActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView list = company.findViewById(R.id.company_list);
        // The clinic list fills asynchronously, so the click waits until at least one row is
        // present.
        Await.until(() -> list.getAdapter().getCount() > 0);
        // Row 0 picks the first clinic; the main screen is then built from the intent the clinic
        // list started.
        list.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(BOBMainActivity.class, shadowOf(company).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scheduleMessageWithDefaultPayloadOpensTheTimetable() {
        // Under the default key the text sits in the message field of a JSON object; activity_id 3
        // is the action whose result is checked after the tap.
        Notification notification = receive("default", "{\"message\":\"下週門診異動\"}",
                "activity_id", "3", "vcode", "BS01", "item_id", "0", "hospital_id", "1");
        assertEquals("下週門診異動", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        BOBMainActivity main = tap(notification);
        // After the chain of screens, the fragment under ADD_CONTENT_TAG must be the schedule
        // table.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(BaseFragmentActivity.ADD_CONTENT_TAG)
                instanceof BOBDataScheduleTableFragment);
    }

    @Test
    public void otherMessageWithPlainDataShowsItsText() {
        // Here the text arrives as a plain message key, with activity_id 6 instead of 3.
        Notification notification = receive("message", "媽媽教室開課", "activity_id", "6",
                "vcode", "BS01", "item_id", "12", "hospital_id", "1");
        assertEquals("媽媽教室開課", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        tap(notification);
        // With activity 6 the tap ends in the custom message dialog showing the same text.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        assertEquals("媽媽教室開課", text.getText().toString());

        // Without an activity id there is no action: nothing is posted and the service goes on.
        Bundle data = new Bundle();
        data.putString("message", "無動作的訊息");
        // Sent without receive because that helper expects exactly one notification; the count
        // staying at 1 shows this message posted nothing, and reaching the assertion shows
        // onMessageReceived did not throw.
        Robolectric.buildService(BOBFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /** The server keeps a new push token for the user; an unknown user token comes back as a
     * RequestError; a failed request is sent again with the user token held then. */
    @Test
    public void newPushTokenIsStoredForTheUser() throws Exception {
        // Copy-on-write because replies may be added from a request thread while Await polls the
        // list from the test thread.
        List<Object> replies = new CopyOnWriteArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onEvent(BOBRequestEvent event) {
                replies.add(event.getData());
            }
        };
        // Registered before any token is sent so no reply is missed, and removed in finally so the
        // listener cannot reach later tests.
        BOBBusNotifyProvider.getInstance().register(listener);
        try {
            BOBFireBaseMessagingService service = Robolectric.buildService(BOBFireBaseMessagingService.class).create().get();
            // onNewToken sends the device token together with the user token set here.
            SystemKit.shared().setUserToken("seed-token-mother");
            service.onNewToken("device-1");
            // The mother's stored record must show the device token paired with type android.
            Await.until(() -> StubServer.user("seed-token-mother").contains("\"devtoken\":\"device-1\",\"type\":\"android\""));

            SystemKit.shared().setUserToken("no-such-token");
            service.onNewToken("device-2");
            // Under an unknown user token the reply on the bus is a RequestError whose message is
            // Error Token.
            Await.until(() -> replies.stream().anyMatch(r -> r instanceof RequestError
                    && "Error Token".equals(((RequestError) r).getErrorMsg())));

            SystemKit.shared().setUserToken("seed-token-mother");
            // Built directly with request id 1 and an address on port 1 that cannot answer, then
            // run on this thread; device-3 must still reach the mother's record.
            new BOBUpdateDeviceTokenRequest(1, "https://localhost:1/updata-notify-token", "seed-token-mother", "device-3").run();
            Await.until(() -> StubServer.user("seed-token-mother").contains("\"devtoken\":\"device-3\""));
            // device-2, sent under the unknown token, must not have landed on this user.
            assertTrue(!StubServer.user("seed-token-mother").contains("device-2"));
        } finally {
            // Unregistering in finally keeps the anonymous listener from receiving events after a
            // failed assertion.
            BOBBusNotifyProvider.getInstance().unregister(listener);
        }
    }
}
