/*
 * Turns an incoming push message into a system notification and an in-app local broadcast.
 * onHandleIntent reads the message type and the string extras, builds a MessageAction from them
 * and hands it to sendNotification. sendNotification posts a single notification that reopens the
 * splash screen with that action, and also broadcasts the same action under FCM_MESSAGE_TAG. The
 * wake lock held for the intent is released at the end of onHandleIntent whatever the message
 * type.
 */
package li.com.bobsonclinic.mobile.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBSplashActivity;
import li.com.bobsonclinic.mobile.data.MessageAction;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class BOBGcmIntentService extends IntentService {
    public static final String TAG = BOBGcmIntentService.class.getSimpleName();
    /**
     * Action of the local broadcast that carries each pushed MessageAction under the key
     * MessageAction.tag.
     */
    public static final String FCM_MESSAGE_TAG = "FCM_MESSAGE_TAG";
    public static final int NOTIFICATION_ID = 999;
    /**
     * Request code of the notification's PendingIntent; with FLAG_UPDATE_CURRENT, reusing the same
     * code means each new push overwrites the extras of the earlier pending intent rather than
     * creating another one.
     */
    public static final int GCM_REQUEST_CODE = 9001;


    public BOBGcmIntentService() {
        super("BOBGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "GCM Received: " + extras.toString());


                final String message = extras.getString("message", "");
                // Id extras arrive as strings and fall back to "0" only when the key is absent;
                // Integer.valueOf on a present but empty or non-numeric value throws
                // NumberFormatException and aborts onHandleIntent before any notification is
                // posted.
                final String activityId = extras.getString("activity_id", "0");
                final String vcode = extras.getString("vcode", "");
                final String itemId = extras.getString("item_id", "0");
                final String hospitalId = extras.getString("hospital_id", "0");
                MessageAction action = new MessageAction(Integer.valueOf(activityId), vcode, Integer.valueOf(itemId), Integer.valueOf(hospitalId), message);
                sendNotification(message, action);

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        intent.putExtra("push", "push");
        BOBGcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String message, MessageAction action) {
        // Tapping the notification opens the splash activity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance at the top of the task and delivers the intent to it, instead of
        // stacking a new one.
        Intent intent = new Intent(BOBApplication.getAppContext(), BOBSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle bundle = new Bundle();
        // The action travels as a Parcelable under MessageAction.tag, the same key used for the
        // local broadcast below.
        bundle.putParcelable("MessageAction.tag", action);
        intent.putExtras(bundle);

        PendingIntent contentIntent = PendingIntent.getActivity(this, GCM_REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The expanded big-text view and the collapsed view use the same title, and the full
        // message is shown only when the notification is expanded.
        bigTextStyle.setBigContentTitle("示範醫療網");
        bigTextStyle.bigText(message);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(contentIntent)
                        .setContentTitle("示範醫療網")
                        .setContentText(message)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setSmallIcon(R.drawable.icon)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true);
        // Android O and later drop notifications whose channel does not exist; this only names the
        // channel and does not create it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "tw.sw16.bobson.mobile";
            builder.setChannelId(channelId);
        }

        Notification notification = builder.build();
        // Assigning rather than OR-ing replaces every flag the builder set with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all of the app's notifications and then reusing id 0 keeps only the latest push
        // visible.
        notificationManager.cancelAll();
        notificationManager.notify(0, notification);


        // broadcast mesage

        Intent pushIntent = new Intent(FCM_MESSAGE_TAG);
        pushIntent.putExtra("MessageAction.tag", action);

        // The local broadcast stays inside the app process and is sent whether or not the user
        // taps the notification.
        LocalBroadcastManager.getInstance(BOBGcmIntentService.this).sendBroadcast(pushIntent);
    }

    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        int icon = R.drawable.icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            icon = R.drawable.icon;
        }
        return icon;
    }

    private Integer randomInteger() {
        Date now = new Date();
        long unixTime = now.getTime() / 1000L % Integer.MAX_VALUE;
        return (int) unixTime;
    }
}
