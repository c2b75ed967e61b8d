package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.service.AppService;
import com.lordazo.xturbovpn.securevpn.service.SecureService;
import com.signallab.lib.SignalHelper;
import com.signallab.lib.SignalService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.task.StartupTask;
import app.task.VipStatusChecker;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import vpn.connect.ConnectState;
import vpn.connect.VpnListener;
import vpn.connect.VpnManager;

/**
 * The background service while the app runs: AppService started as MainActivity.onStart asks for it,
 * fed the broadcasts the app and the system send it, its monitor ticking. AppService reads the wall
 * clock (System.currentTimeMillis); instrumenting its package makes that Robolectric's clock, so
 * idling the main looper lets its minutes pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lordazo.xturbovpn.securevpn.service")
public class AppServiceTest {
    /**
     * Set by start(); connect() starts the app only while this is still null.
     */
    private ActivityController<MainActivity> main;
    /**
     * The running AppService; tick() drives its monitorThread.
     */
    private AppService service;

    /** The engine's tunnel goes down, as the main thread sees it. */
    private static void tunnelDown() {
        // Idling with no delay runs the engine's callbacks queued on the main looper, so the
        // service sees the tunnel down before the next tick.
        SignalHelper.getInstance().disconnect();
        AppRun.idle(0);
    }

    @After
    public void stopMonitor() {
        // Tests that never reached connect() have no service or monitor to stop.
        if (service != null && service.monitorThread != null) {
            // The static flag is cleared before the interrupt, so the loop woken from its sleep
            // finds it false and ends instead of running on into the next test.
            AppService.monitorRunning = false;
            service.monitorThread.interrupt();
        }
    }

    @Test
    public void notificationShowsFlagAndSpeedWhileConnectedAndTapToConnectWhenNot() throws Exception {
        connect(null);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first second's traffic: 2048 bytes down and 1024 up read as 2.0 KB/s and 1.0 KB/s.
        ShadowTrafficStats.setTotalRxBytes(2048);
        ShadowTrafficStats.setTotalTxBytes(1024);
        // The monitor's own ticks, one a second, show each second's traffic.
        assertTrue(AppRun.waitFor(() -> text(manager).equals("Down: 2.0 KB/s  Up: 1.0 KB/s"), 5000));
        // The service posts its notification under id -1.
        Notification connected = shadowOf(manager).getNotification(-1);
        assertEquals("Connected", connected.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((connected.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(connected.getLargeIcon());
        assertEquals(connected, shadowOf(service).getLastForegroundNotification());
        // API 31+ refuses a PendingIntent without a mutability flag; Robolectric does not check.
        assertTrue(shadowOf(connected.contentIntent).isImmutable());
        // Only the received count grows, by 5 × 1024 bytes, so the next second reads 5.0 KB/s down
        // and 0 B/s up.
        ShadowTrafficStats.setTotalRxBytes(2048 + 5 * 1024);
        assertTrue(AppRun.waitFor(() -> text(manager).equals("Down: 5.0 KB/s  Up: 0 B/s"), 5000));

        tunnelDown();
        // One tick lets the monitor see the tunnel down and swap the notification.
        tick(1);
        // Leaving the foreground keeps the tap-to-connect notification just posted.
        assertTrue(AppRun.waitFor(() -> shadowOf(service).isForegroundStopped(), 2000));
        assertEquals("Tap to connect", title(manager));
        Notification tap = shadowOf(manager).getNotification(-1);
        assertEquals(0, tap.flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(tap.deleteIntent).isImmutable());
        // Dismissing the notification sends its delete intent, which removes it.
        tap.deleteIntent.send();
        assertTrue(AppRun.waitFor(() -> shadowOf(manager).getNotification(-1) == null, 2000));
        // Later ticks while still disconnected must not post it again.
        tick(2);
        AppRun.idle(200);
        assertNull(shadowOf(manager).getNotification(-1));
    }

    @Test
    public void stalledTrafficSwitchesToTheBestOtherServerOfTheRegion() throws Exception {
        connect("New York");
        VpnManager vm = VpnManager.getInstance();
        List<ServerInfo> heard = new ArrayList<>();
        // A listener that only records the servers onServerChanged reports.
        vm.listeners.add((VpnListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{VpnListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onServerChanged")) {
                        heard.add((ServerInfo) args[0]);
                    }
                    return null;
                }));
        String dead = vm.currentServer.config.ip;
        String other = null;
        // Takes the last New York server besides the current one, so the region needs at least
        // two.
        for (ServerConfig s : vm.serverList.servers) {
            if ("New York".equals(s.area) && !dead.equals(s.ip)) {
                other = s.ip;
            }
        }
        // The tunnel fails its checks while the server still answers pings; the other is off.
        TestApp.backend.setTunnelUp(dead, false);
        TestApp.backend.setReachable(other, false);
        try {
            // While traffic grows the tunnel counts as alive: no check, no switch.
            for (int i = 1; i <= 60; i++) {
                // Each tick adds 1000 bytes.
                ShadowTrafficStats.setTotalRxBytes(i * 1000);
                tick(1);
            }
            AppRun.idle(100);
            assertTrue(heard.isEmpty());

            // Stalled: the third failed check finds the current server the region's best and keeps it.
            boolean failed = false;
            // Stops within 80 ticks, once a second failure has been seen and the count has since
            // gone back to 0 with no check running, that is when the third failure's check has
            // ended.
            for (int i = 0; i < 80 && !(failed && service.failCount.get() == 0 && !AppService.checking); i++) {
                failed |= service.failCount.get() >= 2;
                tick(1);
                AppRun.idle(20);
            }
            AppRun.idle(100);
            assertTrue(failed);
            assertTrue(heard.isEmpty());
            // Now the current server stops answering and the other comes back.
            TestApp.backend.setReachable(dead, false);
            TestApp.backend.setReachable(other, true);

            // The checks go on, a check every 30 ticks, every 10 after a failure; the third failure
            // pings the region's other server, now back, and the engine restarts on it.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            for (int i = 0; i < 80 && heard.isEmpty(); i++) {
                tick(1);
                AppRun.idle(20);
            }
            assertEquals(1, heard.size());
            assertNotEquals(dead, heard.get(0).config.ip);
            assertEquals("New York", heard.get(0).config.area);
            assertEquals(heard.get(0), vm.currentServer);
            assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 3000));
            assertEquals(SecureService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
            assertTrue(SignalService.isConnected());
            assertEquals(ConnectState.CONNECTED, VpnManager.state);
        } finally {
            // The backend is shared by every test, so its state is put back even when an assertion
            // fails.
            TestApp.backend.setReachable(dead, true);
            TestApp.backend.setReachable(other, true);
            TestApp.backend.setTunnelUp(dead, true);
        }
    }

    @Test
    public void destroyEndsTheMonitor() throws Exception {
        connect(null);
        Thread monitor = service.monitorThread;
        // onDestroy must end the loop; the join has a timeout so a live thread fails the assertion
        // instead of hanging.
        service.onDestroy();
        monitor.join(3000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void tunnelDownWhileConnectedReconnectsWithNetworkAndGoesIdleWithout() {
        connect(null);
        tunnelDown();
        // Ten ticks for the monitor to act on the drop, then 4.1 s of main-looper time for the
        // reconnect to run.
        tick(10);
        AppRun.idle(4100);
        assertTrue(SignalService.isConnected());
        assertEquals(ConnectState.CONNECTED, VpnManager.state);

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network left, the same drop ends in IDLE and no reconnect.
        shadowOf(cm).clearAllNetworks();
        tunnelDown();
        tick(10);
        assertTrue(AppRun.waitFor(() -> VpnManager.state == ConnectState.IDLE, 1000));
        AppRun.idle(4100);
        assertFalse(SignalService.isConnected());
    }

    @Test
    public void screenOffForHalfAnHourDisconnects() {
        connect(null);
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 29 minutes with the screen off, then 125 ticks for the monitor to weigh them: under half
        // an hour, so it stays connected.
        AppRun.idle(29 * 60 * 1000);
        tick(125);
        AppRun.idle(100);
        assertTrue(SignalService.isConnected());
        // One minute more passes the half hour, and the next 125 ticks disconnect.
        AppRun.idle(60 * 1000);
        tick(125);
        assertTrue(AppRun.waitFor(() -> !SignalService.isConnected(), 2000));
        assertEquals(ConnectState.DISCONNECT, VpnManager.state);
    }

    @Test
    public void noNetworkForTheConfiguredTimeDisconnects() throws Exception {
        // The remote config (which nothing in the tree loads) enables the rule for 5 minutes.
        AppConfig.getInstance().config = new JSONObject("{\"enable\": true, \"time\": 5}");
        connect(null);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        // 4 of the 5 configured minutes without network keep the tunnel; 6 minutes in all exceed
        // them.
        AppRun.idle(4 * 60 * 1000);
        tick(47);
        AppRun.idle(100);
        assertTrue(SignalService.isConnected());
        AppRun.idle(2 * 60 * 1000);
        tick(47);
        assertTrue(AppRun.waitFor(() -> !SignalService.isConnected(), 2000));
        assertEquals(ConnectState.DISCONNECT, VpnManager.state);
    }

    @Test
    public void vipServerStaysConnectedWhileTheLicenceHoldsAndDisconnectsWhenItExpired() throws Exception {
        start();
        assertTrue(AppRun.waitFor(() -> !StartupTask.running, 20000));
        // The user's VIP account, confirmed by the backend's VIP status check, which then lists the VIP servers.
        DeviceInfo.saveVipInfo(context(), new JSONObject("{\"code\": 0, \"account\": \"vip-tester@example.com\"}"));
        new VipStatusChecker(context()).start();
        assertTrue(AppRun.waitFor(() -> !VipStatusChecker.running, 10000));
        new StartupTask(context(), true).start();
        assertTrue(AppRun.waitFor(() -> VpnManager.getInstance().serverList.vip != null && !StartupTask.running, 20000));
        // The VIP server taken as the list's VIP tab offers it first.
        VpnManager.getInstance().setCurrentServer(AppUtils.firstServiceEntry(VpnManager.getInstance().serverList, true));
        connect(null);
        assertTrue(VpnManager.getInstance().currentServer.config.isVip);

        // VIP users are spared the screen-off rule; their licence is checked every 307 ticks.
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 31 minutes, past the half hour that disconnects other users.
        AppRun.idle(31 * 60 * 1000);
        tick(307);
        AppRun.idle(100);
        assertTrue(SignalService.isConnected());

        // The saved info now carries an expiry, so the next licence check disconnects.
        DeviceInfo.saveVipInfo(context(), new JSONObject("{\"code\": 0, \"account\": \"vip-tester@example.com\", \"expire\": 1}"));
        tick(307);
        assertTrue(AppRun.waitFor(() -> !SignalService.isConnected(), 2000));
        assertEquals(ConnectState.DISCONNECT, VpnManager.state);
    }

    @Test
    public void screenOnChecksTheServersOncePerHourWhileNotConnected() {
        start();
        assertTrue(AppRun.waitFor(() -> !StartupTask.running, 20000));
        // Baselines, because the backend and the prefs keep what earlier starts recorded.
        int fetched = TestApp.backend.requests("v2/server/").size();
        long pinged = AppUtils.getPrefLong(context(), null, "ping_succ_time", 0);
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The screen-on check refreshes the server list and records a successful ping.
        assertTrue(AppRun.waitFor(() -> AppUtils.getPrefLong(context(), null, "ping_succ_time", 0) > pinged, 40000));
        assertEquals(fetched + 1, TestApp.backend.requests("v2/server/").size());
        assertTrue(AppUtils.getPrefLong(context(), null, "check_gfw_time", 0) > 0);
        assertFalse(AppUtils.getPrefBoolean(context(), null, "is_ban", true));

        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.idle(61 * 1000);
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The condition never holds; this only lets 20 s pass so that a second fetch, if started,
        // would be counted.
        AppRun.waitFor(() -> false, 20000);
        assertEquals(fetched + 1, TestApp.backend.requests("v2/server/").size());
    }

    @Test
    public void revokeCancelsTheNotificationAndStopsTheTunnel() {
        connect(null);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        tick(1);
        assertTrue(AppRun.waitFor(() -> shadowOf(manager).getNotification(-1) != null, 2000));
        // The system's revoke, delivered to a SecureService built for it.
        Robolectric.buildService(SecureService.class).create().get().onRevoke();
        assertNull(shadowOf(manager).getNotification(-1));
        assertFalse(SignalService.isConnected());
    }

    /** Opens the app up to MainActivity, whose onStart asks for AppService, and runs that service. */
    private void start() {
        main = AppRun.openMain();
        // Consumes the start MainActivity asked for, and the assertion makes sure it is
        // AppService's.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), asked.getComponent().getClassName());
        // Runs onCreate and onStartCommand (flags 0, start id 1) as the system would.
        service = Robolectric.buildService(AppService.class, asked).create().startCommand(0, 1).get();
    }

    /**
     * Taps connect (VPN permission granted before) after starting the app if not yet; in the given
     * area if not null, as a row tapped in the server list picks it.
     */
    private void connect(String area) {
        if (main == null) {
            start();
        }
        VpnManager vm = VpnManager.getInstance();
        if (area != null) {
            for (ServerConfig server : vm.serverList.servers) {
                if (area.equals(server.area)) {
                    ServerInfo info = new ServerInfo();
                    info.config = server;
                    // As a row tap in the server list sets it.
                    vm.selectMode = 1;
                    vm.setCurrentServer(info);
                    break;
                }
            }
        }
        // A null prepare result means the VPN permission was granted before, so the tap connects
        // without the permission screen.
        ShadowVpnService.setPrepareResult(null);
        main.get().findViewById(R.id.vpn_connect).performClick();
        // Also waits for the monitor thread, which tick() needs.
        assertTrue(AppRun.waitFor(() -> VpnManager.state == ConnectState.CONNECTED && service.monitorThread != null, 10000));
    }

    /**
     * Runs n ticks of the monitor at once: each cuts the monitor's one-second sleep short (as its
     * stop does) and waits until the loop has run and sleeps again.
     */
    private void tick(int n) {
        Thread monitor = service.monitorThread;
        for (int i = 0; i < n; i++) {
            // TIMED_WAITING means the monitor is asleep in its one-second wait.
            waitUntil(() -> monitor.getState() == Thread.State.TIMED_WAITING);
            monitor.interrupt();
            // The interrupt flag clears when the sleep throws, so the tick has started.
            waitUntil(() -> !monitor.isInterrupted());
        }
        // Returns once the loop sleeps again or has ended, since a stop or disconnect may end it.
        waitUntil(() -> monitor.getState() == Thread.State.TIMED_WAITING || !monitor.isAlive());
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        // Up to 5 s for each state, busy-waiting with yields.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("monitor did not tick");
            }
            Thread.yield();
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String title(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(-1);
        // null when nothing is posted.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(-1);
        // Empty rather than null when nothing is posted, so callers can compare it directly.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
