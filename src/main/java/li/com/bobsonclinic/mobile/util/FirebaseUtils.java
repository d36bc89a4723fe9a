/*
 * Process-wide singleton around Firebase Analytics. shared returns the one instance, created under
 * a class lock, and initialize must run with a context before any event method, otherwise the
 * analytics field is still null when logEvent is called.
 */
package li.com.bobsonclinic.mobile.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    private static FirebaseUtils instance;
    private FirebaseAnalytics firebaseAnalytics;

    public static FirebaseUtils shared() {
        synchronized (FirebaseUtils.class) {
            if(instance == null){
                instance = new FirebaseUtils();
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void addLoginEvent() {
        addLogEvent(FirebaseAnalytics.Event.LOGIN, null);
    }

    public void addAppOpenEvent() {
        addLogEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    public void addLogEvent(String event, Bundle params) {
        firebaseAnalytics.logEvent(event, params);
    }
}
