/*
 * Follows the app's start: the splash screen starts the company list, the list fills from the stub
 * server, and tapping a clinic starts the main screen with the clinic's name as its title. The
 * main screen must show that title and a menu grid whose size depends on the selected clinic's
 * permission id. The stub server is reset before each test so the clinic list is the seeded one.
 */
package li.com.bobsonclinic.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.data.Action;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import stub.server.StubServer;

/** Splash → clinic list from the server → the chosen clinic's menu. */
@RunWith(StubServerRunner.class)
public class StartJobTest {

    @Before
    public void seed() throws Exception {
        StubServer.reset();
    }

    /** Starts the app, waits for the clinic list and taps the clinic at the position given. */
    private BOBMainActivity openClinic(int position) {
        BOBSplashActivity splash = Robolectric.buildActivity(BOBSplashActivity.class).setup().get();
        // The splash screen's first started intent must target the company list, or the chain
        // breaks here.
        Intent toCompany = shadowOf(splash).getNextStartedActivity();
        assertEquals(BOBCompanyActivity.class.getName(), toCompany.getComponent().getClassName());

        BOBCompanyActivity company = Robolectric.buildActivity(BOBCompanyActivity.class, toCompany).setup().get();
        ListView list = company.findViewById(R.id.company_list);
        // The test taps positions 0 and 1, so it waits for at least two clinics.
        Await.until(() -> list.getAdapter().getCount() >= 2);
        list.performItemClick(null, position, position);

        Intent toMain = shadowOf(company).getNextStartedActivity();
        assertEquals(BOBMainActivity.class.getName(), toMain.getComponent().getClassName());
        String title = toMain.getStringExtra("title");
        // The title extra must be the tapped row's item.
        assertEquals(list.getAdapter().getItem(position), title);
        BOBMainActivity main = Robolectric.buildActivity(BOBMainActivity.class, toMain).setup().get();
        assertEquals(title, ((TextView) main.findViewById(R.id.header_title)).getText().toString());
        return main;
    }

    @Test
    public void clinicsListedAndChosenClinicShowsItsMenu() {
        // Both seeded clinics are opened, each in a fresh set of activities.
        for (int position = 0; position < 2; position++) {
            BOBMainActivity main = openClinic(position);
            String permission = DataKit.shared().getSelectedHospital().getPermission_id();
            assertNotNull(SystemKit.shared().getVCode());
            // Permission ids 20 and 21 get the second action list; any other id gets the default
            // one.
            int expected = permission.equals("20") || permission.equals("21")
                    ? Action.getActions2().size() : Action.getActions().size();
            RecyclerView grid = main.findViewById(R.id.recycler_view);
            assertEquals(expected, grid.getAdapter().getItemCount());
        }
    }
}
