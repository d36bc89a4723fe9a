/*
 * Drives the app screen by screen under Robolectric. Each activity is built and set up, and the
 * Intent it starts next is read from its shadow and used to build the following one. The clinic
 * list is awaited because it is filled from the stub server's reply on another thread. The menu
 * grid is measured and laid out by hand so that its entries exist as children to print.
 */
package li.com.bobsonclinic.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import li.com.bobsonclinic.mobile.activity.BOBCompanyActivity;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BOBSplashActivity;

/**
 * The start for users (README): launches the app from BOBSplashActivity against the stub server,
 * prints the clinic list, chooses the clinic at -Dclinic=N (default 0) and prints its menu.
 * Not a test of the suite: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(StubServerRunner.class)
public class AppStart {

    @Test
    public void start() {
        BOBSplashActivity splash = Robolectric.buildActivity(BOBSplashActivity.class).setup().get();
        Intent toCompany = shadowOf(splash).getNextStartedActivity();
        BOBCompanyActivity company = Robolectric.buildActivity(BOBCompanyActivity.class, toCompany).setup().get();
        ListView list = company.findViewById(R.id.company_list);
        // Waits for at least one clinic; if there are none, Await keeps idling until it gives up
        // after 15 seconds.
        Await.until(() -> list.getAdapter().getCount() > 0);
        System.out.println("== " + toCompany.getComponent().getShortClassName() + ": clinics");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  [" + i + "] " + list.getAdapter().getItem(i));
        }

        int choice = Integer.getInteger("clinic", 0);
        list.performItemClick(null, choice, choice);
        Intent toMain = shadowOf(company).getNextStartedActivity();
        BOBMainActivity main = Robolectric.buildActivity(BOBMainActivity.class, toMain).setup().get();
        System.out.println("== " + toMain.getComponent().getShortClassName() + ": "
                + ((TextView) main.findViewById(R.id.header_title)).getText());
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // An exact 1080 by 20000 px size makes the grid tall enough for the menu to be laid out as
        // attached children, not just the rows a real screen would show.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.txv_name);
            System.out.println("  menu: " + name.getText());
        }
    }
}
