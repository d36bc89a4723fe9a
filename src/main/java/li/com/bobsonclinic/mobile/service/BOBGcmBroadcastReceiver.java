/*
 * Wakeful receiver type whose static completeWakefulIntent the intent service calls; its onReceive
 * leaves the intent untouched.
 */
package li.com.bobsonclinic.mobile.service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class BOBGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
