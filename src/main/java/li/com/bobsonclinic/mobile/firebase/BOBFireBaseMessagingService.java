/*
 * Receives Firebase push messages and token updates. A new device token is sent on, together with
 * the stored user token, through BOBCommunicationLogic. Each data message is read into a
 * MessageAction, either from a nested JSON string under "default" or from flat keys. It is then
 * shown as a notification that opens BOBSplashActivity with the action attached. On Android O and
 * later the notification channel is created before each notify call.
 */
package li.com.bobsonclinic.mobile.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBSplashActivity;
import li.com.bobsonclinic.mobile.data.MessageAction;
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.manager.SystemKit;

import org.json.JSONException;
import org.json.JSONObject;

public class BOBFireBaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    public static final int FCM_REQUEST_CODE = 9001;

    public static final int REMOTE_NOTIFICATION_ID = 995;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        BOBCommunicationLogic.getInstance().updateDeviceToken(SystemKit.shared().getUserToken(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // There are two payload shapes. When "default" is present, its value is a JSON string
        // whose "message" field holds the text, while the ids stay at the top level of the data
        // map. Otherwise every value, the text included, is a flat key.
        if (message.getData().get("default") != null) {
            try {
                JSONObject jsonObject = new JSONObject(message.getData());
                // Example: default = {"message":"Hi"} with activity_id "3" gives the text Hi and
                // activity id 3. A missing key or an unparsable default makes getString or get
                // throw JSONException, and the message is dropped after printing a stack trace.
                JSONObject defaultJson = new JSONObject(jsonObject.getString("default"));
                String text = defaultJson.getString("message");
                String activityId = jsonObject.get("activity_id").toString();
                String vCode = jsonObject.get("vcode").toString();
                String itemId = jsonObject.get("item_id").toString();
                String hospitalId = jsonObject.get("hospital_id").toString();

                MessageAction messageAction = new MessageAction(Integer.valueOf(activityId), vCode, Integer.valueOf(itemId), Integer.valueOf(hospitalId), text);
                Log.w("Receive Message", text);
                sendNotification(text, messageAction);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {

                Map<String, String> data = message.getData();

                // An absent key comes back as null, and Integer.valueOf then throws
                // NumberFormatException for that id. The catch below swallows it, so no
                // notification is shown. A null vcode or message does not stop the notification.
                String activityId = data.get("activity_id");
                String vCode = data.get("vcode");
                String itemId = data.get("item_id");
                String hospitalId = data.get("hospital_id");
                String text = data.get("message");

                MessageAction messageAction = new MessageAction(Integer.valueOf(activityId), vCode, Integer.valueOf(itemId), Integer.valueOf(hospitalId), text);
                sendNotification(text, messageAction);
            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void sendNotification(String messageBody, MessageAction messageAction) {
        Intent intent;

        // The flags below open the splash screen in a new task and clear the app's existing task,
        // so the push is handled from the start of the app's flow.
        intent = new Intent(this, BOBSplashActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle push_bundle = new Bundle();
        // The action is attached under the key MessageAction.tag, and the receiving screen has to
        // read it with that same key.
        intent.putExtra("MessageAction.tag", messageAction);
        intent.putExtras(push_bundle);

        // One random id serves as both the PendingIntent request code and the notification id.
        // Distinct request codes keep each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // overwrite an earlier notification's extras, and a new push does not replace an earlier
        // notification. Recent Android releases require a mutability flag such as FLAG_IMMUTABLE.
        Integer notificationID = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle("榜生婦產聯盟");
        bigText.bigText(messageBody);

        NotificationCompat.Builder notificationBuilder;

        // This channel id must match the one passed to setupChannels below. On Android O and
        // later, a notification posted to a channel that does not exist is not shown.
        notificationBuilder = new NotificationCompat.Builder(this, "li.com.bobsonclinic.mobile");
        notificationBuilder.setStyle(bigText).setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);


        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Creating a channel that already exists keeps the user's settings for it, so repeating
        // this before every notification changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels("li.com.bobsonclinic.mobile");
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationID /* ID of notification */, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels(String channelID) {
        CharSequence adminChannelName = "BOBSON";
        NotificationChannel adminChannel;
        adminChannel = new NotificationChannel(channelID, adminChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        adminChannel.setDescription("榜生婦產聯盟");
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(adminChannel);
    }

    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.drawable.icon;
    }
}
