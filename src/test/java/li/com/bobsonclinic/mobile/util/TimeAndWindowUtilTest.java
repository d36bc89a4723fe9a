/*
 * Checks, under Robolectric, two helpers. BOBTimeUtil should turn past times into relative labels
 * and give a date's Monday-to-Sunday week label and week start. BOBWindowUtil should lock an
 * activity's requested orientation to the orientation matching the display's rotation and shape.
 */
package li.com.bobsonclinic.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Calendar;

/** Library code: what BOBTimeUtil's and BOBWindowUtil's comments state. */
@RunWith(RobolectricTestRunner.class)
public class TimeAndWindowUtilTest {

    @Test
    public void timesAreFormattedAsDocumented() {
        // The helpers take Unix seconds. So now - 7200 is two hours ago, and now - 90000 is 25
        // hours ago, which is expected to read as one day.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("2小時前", BOBTimeUtil.getArticleEditTimeString(now - 7200));
        assertEquals("1天前", BOBTimeUtil.getArticleEditTimeString(now - 90000));
        Calendar wednesday = Calendar.getInstance();
        // Wednesday 5 March 2025, 18:30. Its week runs from Monday 3 to Sunday 9 March, which
        // gives "3/03-09" and a start at midnight on the 3rd.
        wednesday.set(2025, Calendar.MARCH, 5, 18, 30, 0);
        assertEquals("3/03-09", BOBTimeUtil.getWeeklyPeriod(wednesday.getTimeInMillis()));
        assertEquals("2025-03-03T00:00", BOBTimeUtil.getFirstDayOfWeek(wednesday.getTimeInMillis()));
    }

    @Test
    public void orientationIsLockedToWhatTheDisplayShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each rotation comes with a matching display shape: 480x800 for rotations 0 and 180,
        // 800x480 for 90 and 270. Rotations 180 and 270 expect the reverse orientations.
        int[][] cases = { // rotation, width, height, orientation locked
                {Surface.ROTATION_0, 480, 800, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {Surface.ROTATION_90, 800, 480, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {Surface.ROTATION_180, 480, 800, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT},
                {Surface.ROTATION_270, 800, 480, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE}};
        for (int[] c : cases) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(c[0]);
            shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(c[1]);
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(c[2]);
            BOBWindowUtil.lockToCurrentOrientation(activity);
            assertEquals(c[3], activity.getRequestedOrientation());
        }
    }
}
