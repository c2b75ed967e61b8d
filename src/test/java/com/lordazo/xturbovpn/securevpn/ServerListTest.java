/*
 * Tests the server list screen, a ServerActivity with two ServerListFragment pages, and the
 * AppUtils rules behind it: grouping and sorting, the fastest pick and the signal icon. The static
 * helpers open the list the way a user does, find a row by its shown text, tap it, and send a
 * pull-to-refresh gesture. The refresh tests count the requests the test backend received on
 * v2/server/ and compare VpnManager.instance.serverList before and after a refresh. The rule tests
 * call AppUtils and SimpleCountryAdapter directly with servers built by server(...).
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.activity.ServerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.galnobex.AppPrefs;
import app.servers.ServerListFragment;
import app.support.AppUtils;
import app.vpn.json.FullConfig;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import ui.adapter.SimpleCountryAdapter;
import vpn.connect.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /** Opens the server list as the user does: MainActivity's bottom bar, then the screen it starts. */
    static ServerActivity openList(MainActivity main) {
        // Tapping the bottom bar starts ServerActivity; its intent is checked, then the activity
        // is built from it.
        main.findViewById(R.id.bottom_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), intent.getComponent().getClassName());
        ServerActivity list = Robolectric.buildActivity(ServerActivity.class, intent).setup().get();
        // 500 ms of idling lets the pages fill their lists before rows are read.
        AppRun.idle(500);
        return list;
    }

    /** The row showing the given country and area on a page (position in the ListView). */
    static int rowOf(ServerListFragment page, String country, String area) {
        ListView lv = page.serverList;
        // Only attached child views are scanned, so only rows currently laid out can be found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView name = lv.getChildAt(i).findViewById(R.id.tv_country);
            TextView where = lv.getChildAt(i).findViewById(R.id.tv_area);
            if (name != null && name.getText().toString().equals(country) && where.getText().toString().equals(area)) {
                // Returns the adapter position, the first visible position plus the child index,
                // which is what performItemClick expects.
                return lv.getFirstVisiblePosition() + i;
            }
        }
        // A missing row fails the calling test instead of returning a bad index.
        throw new AssertionError("no row " + country + " / " + area);
    }

    static String shown(ServerConfig server) {
        // Matches a row's two text views joined the same way: the platform's display name of the
        // country code, " / ", then the area.
        return new Locale("", server.country).getDisplayCountry() + " / " + server.area;
    }

    /**
     * Unlike the other test's helper, this sets no ip and no load; only ping, tier and the running
     * flag vary.
     */
    static ServerConfig server(String country, String area, int randomPing, boolean vip) {
        ServerConfig server = new ServerConfig();
        server.country = country;
        server.area = area;
        server.randomPing = randomPing;
        server.isVip = vip;
        server.isRunning = true;
        return server;
    }

    @Test
    public void listShowsGroupedSortedRowsOnBothPages() {
        MainActivity main = AppRun.openMain().get();
        ServerActivity list = openList(main);
        for (ServerListFragment page : Arrays.asList(list.firstPage, list.secondPage)) {
            // Each page must list exactly what grouping the full free list gives with the
            // adapter's own referenceTime.
            List<ServerConfig> expected = AppUtils.groupAndSortServers(
                    VpnManager.instance.serverList.servers, page.adapter.referenceTime, false);
            assertEquals(expected, page.adapter.countries);
        }
        ListView lv = list.currentPage.serverList;
        List<String> rows = new ArrayList<>();
        // Child 0 is skipped; from index 1 on, every row must match the adapter's entries in
        // order, so the whole list has to fit on screen.
        for (int i = 1; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_country)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tv_area)).getText());
            // Free rows hide the VIP tag, and each row has a signal icon and a flag.
            assertEquals(View.GONE, row.findViewById(R.id.tv_vip).getVisibility());
            assertNotNull(((ImageView) row.findViewById(R.id.img_signal)).getDrawable());
            assertNotNull(((ImageView) row.findViewById(R.id.img_country)).getDrawable());
        }
        List<String> expectedRows = new ArrayList<>();
        for (ServerConfig server : list.currentPage.adapter.countries) {
            expectedRows.add(shown(server));
        }
        assertEquals(expectedRows, rows);
        // A non-empty check stops the list comparison from passing with no rows at all.
        assertFalse(rows.isEmpty());
    }

    /** Taps the row of a server on the list's current page. */
    static void pick(ServerActivity list, String country, String area) {
        ListView lv = list.currentPage.serverList;
        int row = rowOf(list.currentPage, country, area);
        // performItemClick takes the child view, found relative to the first visible position,
        // together with the adapter position.
        lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, 0);
        AppRun.idle(200);
    }

    @Test
    public void pickRowSwitchesToItAndMainReconnects() {
        MainActivity main = AppRun.openMain().get();
        // A null prepare result means the permission is already granted, so connecting shows no
        // permission screen.
        ShadowVpnService.setPrepareResult(null); // VPN permission granted before
        VpnManager vm = VpnManager.instance;
        ServerActivity list = openList(main);
        pick(list, "United States", "New York");
        // A hand pick sets select mode 1 and makes the picked New York server current, then the
        // list closes itself.
        assertEquals(1, vm.selectMode);
        assertEquals("New York", vm.currentServer.config.area);
        assertTrue(list.isFinishing());
        assertTrue(AppRun.waitFor(vm::isConnected, 20000));
        assertEquals("United States", ((TextView) main.findViewById(R.id.country_name)).getText().toString());

        // Connected: a pick disconnects and connects to the new server.
        pick(openList(main), "United Kingdom", "London");
        // Waits until the reconnect is up and has tried the London server, whose ip in the test
        // backend is 127.0.0.4.
        assertTrue(AppRun.waitFor(() -> vm.isConnected() && vm.triedServers.containsKey("127.0.0.4"), 20000));
        // The tried set holds only the new server, so picking cleared the entries left from the
        // first connection.
        assertEquals(Collections.singleton("127.0.0.4"), vm.triedServers.keySet());
        assertEquals("United Kingdom", ((TextView) main.findViewById(R.id.country_name)).getText().toString());
    }

    @Test
    public void fastestRowPicksFirstEntryInAutomaticMode() {
        MainActivity main = AppRun.openMain().get();
        VpnManager vm = VpnManager.instance;
        // Forced to 1 so that the fastest row's reset to automatic mode 0 can be seen.
        vm.selectMode = 1;
        ServerActivity list = openList(main);
        list.currentPage.relLayout.performClick();
        AppRun.idle(200);
        assertEquals(0, vm.selectMode);
        // The fastest row makes the free tier's first entry current, the same object
        // firstServiceEntry returns.
        assertSame(AppUtils.firstServiceEntry(vm.serverList, false).config, vm.currentServer.config);
        assertTrue(list.isFinishing());
    }

    /** Runs one refresh trigger and checks the task ran, both pages re-listed and the spinner stopped. */
    static void assertRelists(ServerActivity list, Runnable trigger) {
        int fetches = TestApp.backend.requests("v2/server/").size();
        FullConfig before = VpnManager.instance.serverList;
        trigger.run();
        // The trigger must turn the spinner on right away; the wait then allows up to 20 s for it
        // to stop.
        assertTrue(list.swipeRefresh.isRefreshing());
        assertTrue(AppRun.waitFor(() -> !list.swipeRefresh.isRefreshing(), 20000));
        assertTrue(TestApp.backend.requests("v2/server/").size() > fetches);
        FullConfig after = VpnManager.instance.serverList;
        // A completed refresh replaces the shared list with a new object and makes at least one
        // more server fetch.
        assertNotSame(before, after);
        for (ServerListFragment page : Arrays.asList(list.firstPage, list.secondPage)) {
            // Each page's first row must come from the new list, which shows both pages were
            // listed again.
            assertTrue(after.servers.contains(page.adapter.countries.get(0)));
        }
    }

    static void pull(SwipeRefreshLayout layout) {
        // Builds a drag with one down time: down at y 50, moves every 30 px from 60 to 600, then
        // up at y 600 after 700 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric draws no frames, so the frame that ends the spinner's move animation is
        // stood in for by the callback it gives the spinner view (which notifies the listener).
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The spinner child is found by its class's simple name, not by type.
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    @Test
    public void refreshFromIconPullAndRetryRelists() {
        MainActivity main = AppRun.openMain().get();
        ServerActivity list = openList(main);
        assertRelists(list, () -> list.findViewById(R.id.tb_right_icon).performClick());
        assertRelists(list, () -> pull(list.swipeRefresh));
        // The list is closed before the account prefs change, so the next open starts a fresh
        // screen.
        list.finish();

        // A registration refused as an illegal package leaves no account and code 400: the
        // pages show the retry layout instead of the list.
        AppPrefs.setIllegal(main, 400);
        AppUtils.getPrefs(main, null).edit().remove("register_info").commit();
        ServerActivity retry = openList(main);
        View layout = retry.currentPage.illegalUserLayout;
        assertTrue(layout.isShown());
        // The retry layout's refresh button runs the same relist, after which the retry layout
        // hides and the list shows.
        assertRelists(retry, () -> layout.findViewById(R.id.btn_refresh).performClick());
        assertFalse(layout.isShown());
        assertTrue(retry.currentPage.serverList.isShown());
    }

    @Test
    public void refreshWithoutNetworkStopsSpinnerWithNotice() {
        MainActivity main = AppRun.openMain().get();
        ServerActivity list = openList(main);
        int fetches = TestApp.backend.requests("v2/server/").size();
        // Removing every network makes the refresh see no connection.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        list.findViewById(R.id.tb_right_icon).performClick();
        assertEquals(list.getString(R.string.tip_no_network_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(() -> !list.swipeRefresh.isRefreshing(), 1000));
        AppRun.idle(2000);
        // Two more seconds with no new server fetch show the refresh made no request at all.
        assertEquals(fetches, TestApp.backend.requests("v2/server/").size());
    }

    @Test
    public void backAndToolbarLeftIconClose() {
        MainActivity main = AppRun.openMain().get();
        ServerActivity list = openList(main);
        list.findViewById(R.id.tb_left_icon).performClick();
        // The toolbar's left icon and the back press both close the list.
        assertTrue(list.isFinishing());
        ServerActivity again = openList(main);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** groupAndSortServers: free servers only, FR/DE/NL left out, best of each area (or of a
     *  country without area), ordered by weight with failed pings (negative weight) last. */
    @Test
    public void groupingKeepsBestPerAreaAndOrdersByWeight() {
        ServerConfig nySlow = server("us", "New York", 10, false);
        ServerConfig nyFast = server("us", "New York", 5, false);
        ServerConfig usNoArea = server("us", "", 3, false);
        ServerConfig london = server("gb", "London", 20, false);
        ServerConfig tokyoFailed = server("jp", "Tokyo", -1, false);
        ServerConfig berlin = server("DE", "Berlin", 1, false);
        ServerConfig vip = server("sg", "Singapore", 1, true);
        List<ServerConfig> all = Arrays.asList(tokyoFailed, nySlow, london, berlin, vip, usNoArea, nyFast);
        // Worked through: New York keeps nyFast at 5 over nySlow at 10, usNoArea at 3 forms its
        // own group, DE and the VIP are left out, and tokyo at -1 goes last, giving 3, 5, 20, then
        // -1.
        assertEquals(Arrays.asList(usNoArea, nyFast, london, tokyoFailed),
                AppUtils.groupAndSortServers(all, 0, false));
        // The VIP tier keeps only the VIP server.
        assertEquals(Arrays.asList(vip), AppUtils.groupAndSortServers(all, 0, true));
        // A ping of 0 ms weighs 0: the best of its area, before a failed ping.
        ServerConfig londonZero = server("gb", "London", 0, false);
        // Of -1, 0 and 20 for London, only the 0 ms entry is kept.
        assertEquals(Arrays.asList(londonZero), AppUtils.groupAndSortServers(
                Arrays.asList(server("gb", "London", -1, false), londonZero, london), 0, false));
    }

    /** The row's signal icon as CountryAdapter chooses it: weight (0,170] 05, (170,300] 04,
     *  (300,1450] 03, anything else (no ping, or over 1450) 04. A stopped server weighs 4x its ping. */
    @Test
    public void signalLadderAsWritten() {
        SimpleCountryAdapter adapter = new SimpleCountryAdapter(RuntimeEnvironment.getApplication());
        // A stopped server weighs 4x its ping: 42 gives 168 (05), 43 gives 172 (04), 76 gives 304
        // and 143 gives 572 (03), 362 gives 1448 (03), 363 gives 1452, over 1450 (04), and -1
        // falls to 04.
        int[][] pingToIcon = {
                {42, R.drawable.img_signal05}, {43, R.drawable.img_signal04},
                {76, R.drawable.img_signal03}, {143, R.drawable.img_signal03}, {362, R.drawable.img_signal03},
                {363, R.drawable.img_signal04}, {-1, R.drawable.img_signal04}};
        for (int[] row : pingToIcon) {
            ServerConfig stopped = server("us", "Dallas", row[0], false);
            // Stopping the server applies the 4x weight the table above relies on.
            stopped.isRunning = false;
            adapter.countries.clear();
            adapter.countries.add(stopped);
            // One adapter is reused with a single entry, and a null convertView makes each call
            // inflate a fresh row.
            View view = adapter.getView(0, null, null);
            ImageView signal = view.findViewById(R.id.img_signal);
            assertEquals("ping " + row[0], row[1], shadowOf(signal.getDrawable()).getCreatedFromResId());
        }
    }

    /** The fastest pick: the free server of lowest weight; failed pings last, "us" first among them. */
    @Test
    public void fastestPickIsLowestWeightFreeServer() {
        FullConfig config = new FullConfig();
        ServerConfig gbFailed = server("gb", "London", -1, false);
        ServerConfig usFailed = server("us", "Dallas", -1, false);
        config.servers = new ArrayList<>(Arrays.asList(gbFailed, server("jp", "Tokyo", 30, false),
                server("sg", "Singapore", 1, true), server("gb", "London", 20, false)));
        // gb at 20 beats jp at 30 and the failed gb, and the VIP sg at 1 is passed over in the
        // free tier.
        assertEquals(20, AppUtils.firstServiceEntry(config, false).config.randomPing);
        config.servers = new ArrayList<>(Arrays.asList(gbFailed, usFailed));
        // With only failed pings, us is expected ahead of gb even though gb comes first in the
        // list.
        assertSame(usFailed, AppUtils.firstServiceEntry(config, false).config);
        ServerConfig zero = server("jp", "Tokyo", 0, false);
        config.servers = new ArrayList<>(Arrays.asList(gbFailed, zero, server("gb", "London", 20, false)));
        // A 0 ms ping beats 20 and the failed entry.
        assertSame(zero, AppUtils.firstServiceEntry(config, false).config);
        config.servers = new ArrayList<>();
        // An empty free list gives null rather than an entry.
        assertNull(AppUtils.firstServiceEntry(config, false));
    }
}
