/*
 * Each test opens a clinic's main screen through the company list against a freshly reset stub
 * server. It then taps menu entries or toolbar buttons and checks the resulting fragment, web
 * address, page text, started Intent or stored lists. Replies come back on request threads, so the
 * helpers combine idling the main looper, advancing its clock and real sleeps. The SystemKit and
 * DataKit shared instances carry state between tests, which is why seed resets the login.
 */
package li.com.bobsonclinic.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.data.Action;
import li.com.bobsonclinic.mobile.data.BOBHospital;
import li.com.bobsonclinic.mobile.fragment.BOBCenterListFragment;
import li.com.bobsonclinic.mobile.fragment.BOBNewsDetailFragment;
import li.com.bobsonclinic.mobile.fragment.BOBNewsFragment;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.viewer.BOBRecyclerTabLayout;
import stub.server.StubServer;

/** The clinic's pages, news, parent classes, centres, web pages, 4D app, call and shop. */
@RunWith(StubServerRunner.class)
public class ClinicInfoJobsTest {
    /**
     * Package name of the baby app; one test makes it appear installed through the package-manager
     * shadow.
     */
    private static final String BABY_APP = "tw.com.sw168.baby";

    @Before
    public void seed() throws Exception {
        // Restores the stub server's data, so lists emptied by one test do not carry into the
        // next.
        StubServer.reset();
        // Every test starts logged out; login() sets a token only for the tests that call it.
        SystemKit.shared().setLogin(false);
    }

    /** Company screen → the clinic at this position → its main screen (permission requests drained). */
    private BOBMainActivity open(int position) {
        BOBCompanyActivity company = Robolectric.buildActivity(BOBCompanyActivity.class).setup().get();
        ListView list = company.findViewById(R.id.company_list);
        // Waits for two clinics because some tests open position 1 as well as 0.
        Await.until(() -> list.getAdapter().getCount() >= 2);
        list.performItemClick(null, position, position);
        BOBMainActivity main = Robolectric.buildActivity(BOBMainActivity.class,
                shadowOf(company).getNextStartedActivity()).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    private void login() {
        SystemKit.shared().setUserToken("seed-token-mother");
        SystemKit.shared().setLogin(true);
    }

    /** Taps the grid entry of this menu id. */
    private void tap(BOBMainActivity main, int id) {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid row is tagged with its Action, so rows are matched by menu id rather than
            // by position. An id missing from this clinic's menu ends in the AssertionError below.
            if (((Action) grid.getChildAt(i).getTag()).getId() == id) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + id);
    }

    private static Fragment current(BOBMainActivity main) {
        // Null when no content fragment is showing, which the back-button checks rely on.
        return main.getSupportFragmentManager().findFragmentByTag(BOBMainActivity.ADD_CONTENT_TAG);
    }

    /** Waits for the current screen's web view to load a page and returns its address. */
    private static String loaded(BOBMainActivity main) {
        WebView web = current(main).getView().findViewById(R.id.content);
        // Uses the local until rather than Await's, so loads that wait on a delayed refresh still
        // get their time.
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page the server gives for this address (what the web view shows). */
    private static String page(String url) throws Exception {
        // The shadow web view only records the address, so the page text is fetched separately
        // over HTTP.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Await.until with the clock running: the screens refresh 500 ms after their data changes. */
    private static void until(BooleanSupplier condition) {
        Await.until(() -> {
            // Each pass moves the looper clock forward 20 ms, so a refresh delayed 500 ms runs
            // after about 25 passes; plain idling would only run what is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Lets pending replies and refreshes finish. */
    private static void settle() throws InterruptedException {
        // Each round sleeps 200 ms of real time so request threads can post their replies, then
        // advances 600 ms of looper time, which covers the 500 ms refresh delay.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
    }

    @Test
    public void aboutTeamTrafficLoadTheFirstItemPage() throws Exception {
        BOBMainActivity main = open(0);
        // Each case holds a menu id, the id of the first intro item expected at the end of the
        // address, and text the page must contain.
        String[][] cases = {{"7", "101", "關於榜生"}, {"5", "102", "醫療團隊"}, {"12", "103", "交通資訊"}};
        for (String[] c : cases) {
            tap(main, Integer.parseInt(c[0]));
            String url = loaded(main);
            assertEquals(BOBAPI.getIntroURL() + "/" + c[1], url);
            assertTrue(page(url).contains(c[2]));
            current(main).getView().findViewById(R.id.goback).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Back removes the content fragment, which leaves the grid in front for the next
            // case's tap.
            assertNull(current(main));
        }
    }

    @Test
    public void fanPageOpensTheFirstItemInTheBrowser() {
        BOBMainActivity main = open(0);
        tap(main, 14);
        // The browser Intent starts only once the fan-page list has arrived, so the test waits for
        // it; no content fragment is added.
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://facebook.example/bs01", intent.getDataString());
        assertNull(current(main));
    }

    @Test
    public void newsRowsOpenTheirPageAndBackReturnsToTheList() throws Exception {
        BOBMainActivity main = open(0);
        tap(main, 11);
        Fragment news = current(main);
        RecyclerView rows = news.getView().findViewById(R.id.recycleview);
        until(() -> rows.getChildCount() == 2);
        assertEquals(View.GONE, news.getView().findViewById(R.id.no_data).getVisibility());
        View first = rows.getChildAt(0);
        assertEquals("2025-01-15", ((TextView) first.findViewById(R.id.date)).getText().toString());
        assertEquals("春節門診時間公告", ((TextView) first.findViewById(R.id.note)).getText().toString());

        first.performClick();
        assertTrue(current(main) instanceof BOBNewsDetailFragment);
        String url = loaded(main);
        // A news detail uses the sub-intro address with the item's id, 111 here, unlike the intro
        // pages.
        assertEquals(BOBAPI.getSubIntroURL() + "/111", url);
        assertTrue(page(url).contains("除夕至初二休診"));
        current(main).getView().findViewById(R.id.goback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof BOBNewsFragment);
    }

    /** A narrow screen, so the three date tabs do not all fit and prev/next have to scroll. */
    @Test
    @Config(qualifiers = "w240dp")
    public void parentClassesPagerAndDateTabsFollowEachOther() throws Exception {
        BOBMainActivity main = open(0);
        tap(main, 6);
        View screen = current(main).getView();
        ViewPager pager = screen.findViewById(R.id.recycler_tab_view_pager);
        BOBRecyclerTabLayout strip = screen.findViewById(R.id.recycler_tab_layout);
        // Both the pager's three pages and at least one tab child must exist before the tabs can
        // be read.
        until(() -> pager.getAdapter().getCount() == 3 && strip.getChildCount() > 0);
        BOBRecyclerTabLayout.Adapter<?> tabs = (BOBRecyclerTabLayout.Adapter<?>) strip.getAdapter();
        assertEquals(3, tabs.getItemCount());
        View tab = strip.getChildAt(0);
        assertEquals("114年", ((TextView) tab.findViewById(R.id.year)).getText().toString());
        assertEquals("3月8日", ((TextView) tab.findViewById(R.id.date)).getText().toString());
        assertEquals("Sat", ((TextView) tab.findViewById(R.id.weekly)).getText().toString());

        LinearLayoutManager layout = (LinearLayoutManager) strip.getLayoutManager();
        screen.findViewById(R.id.next).performClick();
        settle();
        // On the w240dp screen, next scrolls to the end: the last tab becomes fully visible and
        // the first no longer is.
        assertEquals(2, layout.findLastCompletelyVisibleItemPosition());
        assertFalse(layout.findFirstCompletelyVisibleItemPosition() == 0);
        // The asserts that follow show the tap reaching the pager and, through the page listener
        // that setUpWithAdapter added, the indicator.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getCurrentIndicatorPosition());
        List<String> pages = new ArrayList<>();
        // The pager keeps only nearby pages as children, in no fixed order, so the text is
        // searched for among all of them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(((TextView) pager.getChildAt(i).findViewById(R.id.content)).getText().toString());
        }
        assertTrue(pages.contains("產後六週以上媽媽適用。"));

        screen.findViewById(R.id.prev).performClick();
        settle();
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
        // Moving the pager directly also moves the indicator, which checks the opposite direction.
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentIndicatorPosition());
    }

    @Test
    public void postpartumCentresAreListed() {
        BOBMainActivity main = open(0);
        // The centre list opens from the toolbar, not from the grid.
        main.findViewById(R.id.toolbar_postpartum_house_layout).performClick();
        assertTrue(current(main) instanceof BOBCenterListFragment);
        LinearLayout list = current(main).getView().findViewById(R.id.list_layout);
        until(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("榜生月子會館", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("台北市中正區示範路 3 號", ((TextView) row.findViewById(R.id.address)).getText().toString());
        assertEquals("0223450002", ((TextView) row.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void babyAreaAndUserInfoPagesCarryTheToken() throws Exception {
        BOBMainActivity main = open(0);
        login();
        tap(main, 13);
        String url = loaded(main);
        // The token set by login() and the clinic's code travel as query parameters.
        assertEquals("https://app.example/babyArea?token=seed-token-mother&vcode=BS01", url);
        assertTrue(page(url).contains("榜生婦產科診所"));
        current(main).getView().findViewById(R.id.goback).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tap(main, 21);
        url = loaded(main);
        // The user-info page puts the token in the path instead of the query.
        assertEquals(BOBAPI.getBOBSONDomainURL() + "/appUserInfo/seed-token-mother", url);
        assertTrue(page(url).contains("王小美"));
    }

    @Test
    public void babyAppStartsWithTheTokenElseTheStorePage() {
        BOBMainActivity main = open(0);
        login();
        tap(main, 16);
        // With the app not installed, the tap opens its store page through a market: address.
        assertEquals("market://details?id=" + BABY_APP, shadowOf(main).getNextStartedActivity().getDataString());

        PackageManager pm = main.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = BABY_APP;
        // Installs the package and gives it a MAIN/LAUNCHER activity so a launch Intent resolves.
        // The second tap then starts that activity with the token as an extra.
        shadowOf(pm).installPackage(info);
        ComponentName launcher = new ComponentName(BABY_APP, BABY_APP + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        tap(main, 16);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(launcher, intent.getComponent());
        assertEquals("seed-token-mother", intent.getStringExtra("token"));
    }

    @Test
    public void callAsksForThePermissionThenCallsTheClinic() {
        BOBMainActivity main = open(0);
        View call = main.findViewById(R.id.toolbar_content_phone_layout);
        call.performClick();
        // The first tap only asks for CALL_PHONE and starts nothing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the permission is granted, the same tap places the call directly.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:0223456789", intent.getDataString());
    }

    @Test
    public void shopOpensTheStoreUrlOrSaysItIsNotOffered() {
        // Store addresses expected for clinic positions 0 and 1, in that order.
        String[] expected = {"https://shop.example/?center=1", "https://shop.example/store/bs02"};
        BOBMainActivity main = null;
        for (int position = 0; position < 2; position++) {
            main = open(position);
            main.findViewById(R.id.btn_gotostore).performClick();
            assertEquals(expected[position], shadowOf(main).getNextStartedActivity().getDataString());
        }
        // Replacing the selected clinic with one whose shop_url is empty makes the store button
        // show a toast instead of starting an Intent.
        DataKit.shared().setSelectedHospital(new BOBHospital(JsonParser.parseString(
                "{\"name\":\"示範婦產科診所\",\"shop_url\":\"\"}")));
        main.findViewById(R.id.btn_gotostore).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("目前暫不提供喔", ShadowToast.getTextOfLatestToast());
    }

    /** News goes to the sub-intro list, every other type to the intro list; only the fan page acts without its screen. */
    @Test
    public void introListTypesAreStoredAndRoutedByType() throws Exception {
        BOBMainActivity main = open(0);
        String[] types = {"AboutUs", "Team", "Traffic", "FacebookPage", "News", "Other"};
        for (String type : types) {
            // Six lists are requested directly. "News" is kept in the sub-intro map, so the intro
            // map ends with five entries.
            main.postIntroList(type);
        }
        until(() -> DataKit.shared().getIntroListMap().size() == 5
                && DataKit.shared().getSubIntroListMap().containsKey("News"));
        for (int i = 0; i < 4; i++) {
            // The first four types map, in order, to first item ids 101 to 104; for example, i = 3
            // gives FacebookPage with 104.
            assertEquals(String.valueOf(101 + i), DataKit.shared().getIntroListMap().get(types[i]).get(0).getId());
        }
        // The unknown "Other" type is still stored, as an empty list.
        assertTrue(DataKit.shared().getIntroListMap().get("Other").isEmpty());
        assertFalse(DataKit.shared().getIntroListMap().containsKey("News"));
        assertEquals("2025-01-15", DataKit.shared().getSubIntroListMap().get("News").get(0).getPublish_at());
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        settle();
        assertEquals("https://facebook.example/bs01", shadowOf(main).getNextStartedActivity().getDataString());
        // The second null check proves the fan page was opened only once.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(current(main));
    }

    @Test
    public void emptyListsShowNoDataOrNothing() throws Exception {
        for (String[] list : new String[][]{{"intros", "News"}, {"intros", "FacebookPage"}, {"intros", "AboutUs"},
                {"activities"}, {"centers"}}) {
            // Empties these five lists for clinic BS01 after the reset, so clinic 0 gets empty
            // replies for all of them.
            StubServer.emptyList("BS01", list);
        }
        BOBMainActivity main = open(0);
        tap(main, 11);
        View news = current(main).getView();
        // Once the empty reply is handled, the no-data view shows and the progress bar is hidden.
        until(() -> news.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(0, ((RecyclerView) news.findViewById(R.id.recycleview)).getAdapter().getItemCount());
        news.findViewById(R.id.goback).performClick();

        tap(main, 14);
        tap(main, 7);
        until(() -> DataKit.shared().getIntroListMap().containsKey("FacebookPage")
                && DataKit.shared().getIntroListMap().containsKey("AboutUs"));
        settle();
        // An empty fan-page list starts no browser, and an empty about-us list leaves the web view
        // without any address.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf((WebView) current(main).getView().findViewById(R.id.content)).getLastLoadedUrl());

        tap(main, 6);
        View room = current(main).getView();
        settle();
        // Next and prev on an empty strip have nothing to scroll; both counts stay 0.
        room.findViewById(R.id.next).performClick();
        room.findViewById(R.id.prev).performClick();
        settle();
        assertEquals(0, ((ViewPager) room.findViewById(R.id.recycler_tab_view_pager)).getAdapter().getCount());
        assertEquals(0, ((RecyclerView) room.findViewById(R.id.recycler_tab_layout)).getAdapter().getItemCount());

        main.findViewById(R.id.toolbar_postpartum_house_layout).performClick();
        settle();
        assertEquals(0, ((LinearLayout) current(main).getView().findViewById(R.id.list_layout)).getChildCount());
    }

    /** Failed centre fetches (an unknown clinic): three retries per toolbar tap, also when the screen is already open. */
    @Test
    public void failedCentreFetchIsRetriedWithinTheBudget() throws Exception {
        AtomicInteger errors = new AtomicInteger();
        // An anonymous bus subscriber counts ERROR request events. It is registered only after the
        // screen opens and the clinic code is changed, so the earlier successful fetches are not
        // counted.
        Object counter = new Object() {
            @Subscribe
            public void on(BOBRequestEvent event) {
                if (event.getRequestEvent() == BOBRequestEvent.Event.ERROR) errors.incrementAndGet();
            }
        };
        BOBMainActivity main = open(0);
        // An unknown clinic code makes every centre fetch fail.
        SystemKit.shared().setVCode("NO-SUCH-CLINIC");
        BOBBusNotifyProvider.getInstance().register(counter);
        try {
            View centres = main.findViewById(R.id.toolbar_postpartum_house_layout);
            // Each tap yields four errors, the first fetch plus three retries, so the count
            // reaches 4 after the first tap and 8 after the second. settle then confirms that no
            // further retries follow.
            for (int expected : new int[]{4, 8}) {
                centres.performClick();
                until(() -> errors.get() >= expected);
                settle();
                assertEquals(expected, errors.get());
            }
            assertEquals(0, ((LinearLayout) current(main).getView().findViewById(R.id.list_layout)).getChildCount());
        } finally {
            // The bus instance is shared, so unregistering in finally keeps the counter from
            // hearing later tests' events.
            BOBBusNotifyProvider.getInstance().unregister(counter);
        }
    }
}
