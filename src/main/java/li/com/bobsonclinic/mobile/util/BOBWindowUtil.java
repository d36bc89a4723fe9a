/*
 * Maps the current display rotation and screen shape either to a fixed requested orientation or to
 * remapped sensor axes that match the screen. Both methods compare width with height inside each
 * rotation case, so devices whose natural orientation is landscape get the mirrored choice.
 */
package li.com.bobsonclinic.mobile.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.SensorEvent;
import android.view.Display;
import android.view.Surface;
import android.view.Window;

public class BOBWindowUtil {
    public static void lockToCurrentOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        Point size = new Point();

        display.getSize(size);

        int height = size.y;
        int width = size.x;

        // Example: a portrait-natural phone at ROTATION_90 is wider than tall and locks to
        // LANDSCAPE, while a landscape-natural device at ROTATION_90 is taller than wide and locks
        // to REVERSE_PORTRAIT.
        switch (rotation) {
            case Surface.ROTATION_270:
                if (width > height) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;

            case Surface.ROTATION_90:
                if (width > height) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            default:
                if (height > width) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    /**
     * Rewrites values[0] and values[1] of the event in place and leaves values[2] untouched, so
     * every later reader of the same event sees the swapped axes; the event must carry at least
     * two values.
     */
    public static void normalizeForOrientation(Window window, SensorEvent event) {
        //automatic rotating support
        float newx;
        float newy;
        Display display = window.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;

        // Example: at ROTATION_90 with width greater than height, readings (2, 5) become (-5, 2);
        // at rotation 0 in portrait they pass through unchanged.
        switch (rotation) {
            case Surface.ROTATION_270:
                if (width > height) {
                    newx = event.values[1];
                    newy = -event.values[0];
                } else {
                    newx = event.values[0];
                    newy = event.values[1];
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    newx = -event.values[0];
                    newy = -event.values[1];
                } else {
                    newx = event.values[1];
                    newy = -event.values[0];
                }
                break;
            case Surface.ROTATION_90:
                if (width > height) {
                    newx = -event.values[1];
                    newy = event.values[0];
                } else {
                    newx = -event.values[0];
                    newy = -event.values[1];
                }
                break;
            default: //rotation 0 and others
                if (height > width) {
                    newx = event.values[0];
                    newy = event.values[1];
                } else {
                    newx = -event.values[1];
                    newy = event.values[0];
                }
                break;
        }

        // Both new values are computed before either slot is written, because each case reads both
        // of the original values.
        event.values[0] = newx;
        event.values[1] = newy;
    }
}
