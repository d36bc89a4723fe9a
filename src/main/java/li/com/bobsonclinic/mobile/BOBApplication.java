/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * starts FirebaseUtils when the app starts.
 */
package li.com.bobsonclinic.mobile;

import android.app.Application;
import android.content.Context;

import li.com.bobsonclinic.mobile.util.FirebaseUtils;

public class BOBApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // FirebaseUtils logs nothing until it is initialised.
        FirebaseUtils.shared().initialize(this);
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
