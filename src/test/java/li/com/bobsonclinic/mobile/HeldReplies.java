package li.com.bobsonclinic.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

/**
 * Runs a step while the stub server holds its replies (it answers under its store's lock), then
 * lets them go and returns what the app's other threads threw while handling them.
 */
public final class HeldReplies {
    private HeldReplies() {
    }

    public static List<Throwable> thrownAfter(Runnable step) throws Exception {
        Field field = StubServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            synchronized (store) {
                step.run();
            }
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }
}
