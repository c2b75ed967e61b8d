/*
 * Tests the jobs the app starts against the in-process backend held by TestApp, driving them the
 * way the app does. That backend is shared and keeps a log of every request, so each test first
 * counts the requests on a path and then checks only the ones made after that count.
 * AppRun.openMain runs a full start, and laterMain reopens the main screen from the notification,
 * as a user coming back would. deadBaseUrl provides a local address where nothing answers, which
 * stands in for a configured base that fails.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.receiver.SignalReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import app.galnobex.AppPrefs;
import app.galnobex.ConnectionStats;
import app.galnobex.DeviceInfo;
import app.galnobex.StatUploader;
import app.server.ServerManager;
import app.support.AppUtils;
import app.task.StartupTask;
import app.vpn.json.FullConfig;
import app.vpn.server.ServerConfig;
import backend.BackendServer;
import vpn.connect.VpnManager;

/** The backend jobs, started as the app starts them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static and shared across tests, so its request log grows from test to test; that is why
     * every test records a baseline count before it acts.
     */
    private final BackendServer backend = TestApp.backend;

    @Test
    public void startRanksApiBasesByPingAndRegistersOnTheFirst() throws Exception {
        String dead = deadBaseUrl();
        // The base is added with a ping of -1 and no error; ranking on start must then set its
        // error while leaving the -1 in place.
        ServerManager.updateServer(dead, -1, null); // a configured base (as api_3) that does not answer
        int registrations = backend.requests("v2/device/").size();
        AppRun.openMain();
        // After ranking, the backend that answers comes first with a positive ping, and the device
        // registers against it exactly once (one more v2/device/ request).
        assertEquals(backend.baseUrl(), ServerManager.servers.get(0).url);
        assertTrue(ServerManager.servers.get(0).pingTime > 0);
        assertEquals(-1, ServerManager.findServer(dead).pingTime);
        assertNotNull(ServerManager.findServer(dead).error);
        assertEquals(registrations + 1, backend.requests("v2/device/").size());
        assertNotNull(AppPrefs.getRegisterInfo(app));
    }

    @Test
    public void startLooksUpIspThenFetchesPingsAppliesAndCachesServerList() {
        int lookups = backend.requests("ip-api.com/json").size();
        AppRun.openMain();
        assertEquals(lookups + 1, backend.requests("ip-api.com/json").size());
        List<String> fetches = backend.requests("v2/server/");
        // The last server fetch carries the ISP name and country from the lookup answer,
        // URL-encoded, so a space becomes %20.
        assertTrue(fetches.get(fetches.size() - 1).startsWith("isp_name=Example%20Telecom%20GmbH&isp_country=DE"));
        FullConfig list = VpnManager.getInstance().serverList;
        assertEquals(6, list.servers.size());
        for (ServerConfig server : list.servers) {
            // Every server must have been pinged, and randomPing is never below pingDelay;
            // server.ip is the message, so a failure names the server.
            assertTrue(server.ip, server.pingDelay > 0 && server.randomPing >= server.pingDelay);
        }
        // The same six servers were written to the cache under the key cache_server_0.
        assertEquals(6, AppUtils.loadCachedConfig(app, "cache_server_0").servers.size());
    }

    @Test
    public void updateCheckShowsUpdateDialog() {
        int checks = backend.requests("v2/version/").size();
        laterMain();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // get(checks) is the first version check made after the baseline, and its query starts
        // with the OS and language.
        assertTrue(backend.requests("v2/version/").get(checks).startsWith("os=Android&lang="));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the dialog's title and its message must match the app's string resources, and the
        // message must be on screen.
        assertEquals(app.getString(R.string.tip_tips), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        TextView message = dialog.findViewById(R.id.message);
        assertEquals(app.getString(R.string.tip_update), message.getText().toString());
        assertTrue(message.isShown());
    }

    @Test
    public void vipStatusIsQueriedForTheSavedAccountOnResume() {
        ActivityController<MainActivity> main = AppRun.openMain();
        // Seeded as the test's own call: nothing in the tree records consent, only a purchase saves the account.
        AppUtils.putPrefBoolean(app, null, "accept_gdpr", true);
        app.getSharedPreferences("profile.prefs", 0).edit()
                .putString("account", AppUtils.encryptString("vip-tester@example.com")).commit();
        // Pausing and then resuming runs the resume step again, which queries the VIP status for
        // the saved account.
        main.pause().resume();
        assertTrue(AppRun.waitFor(() -> DeviceInfo.isVip(app), 5000));
        assertEquals("vip-tester@example.com", DeviceInfo.getAccount(app));
        new StartupTask(app, true).start(); // the server list's refresh (ServerActivity) now brings the VIP list
        assertTrue(AppRun.waitFor(() -> VpnManager.getInstance().serverList.vip != null, 10000));
        // The VIP section's servers are pinged too, as the main list's are.
        assertTrue(VpnManager.getInstance().serverList.vip.servers.get(0).pingDelay > 0);
    }

    @Test
    public void installReferrerSendsInviteOnceRegistered() throws Exception {
        int invites = backend.requests("v2/invite/").size();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=invite&source=share&uid=42"));
        AppRun.idle(100);
        // Robolectric delivers implicit broadcasts to manifest receivers; since API 26 Android drops them.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                SignalReceiver.class.getName().equals(sent.getAction()) && sent.getComponent() != null));
        File referrer = new File(DeviceInfo.getCacheFilePath(app, "referrer"));
        // The receiver stores the referrer in a cache file; a later main screen sends the invite
        // and deletes that file.
        assertTrue(referrer.exists());
        laterMain();
        assertTrue(AppRun.waitFor(() -> !referrer.exists(), 5000));
        JSONObject invite = new JSONObject(backend.requests("v2/invite/").get(invites));
        // From the referrer, uid=42 becomes inviter 42, utm_source=invite becomes action invite,
        // and source=share becomes source share.
        assertEquals(42, invite.getLong("inviter"));
        assertEquals("invite", invite.getString("action"));
        assertEquals("share", invite.getString("source"));
    }

    @Test
    public void savedFeedbackIsUploadedAndRemoved() {
        int uploads = backend.requests("v2/feedback/").size();
        File feedback = new File(DeviceInfo.getCacheFilePath(app, "thunder_fb"));
        // The feedback screen that writes this file is not in the tree; written as FeedbackUploader reads it.
        AppUtils.saveEncryptedFile(feedback.getPath(), "{\"email\":\"user@example.com\",\"content\":\"slow\"}");
        laterMain();
        // The file is removed once its upload is done, and the body sent is exactly the JSON that
        // was written.
        assertTrue(AppRun.waitFor(() -> !feedback.exists(), 5000));
        assertEquals("{\"email\":\"user@example.com\",\"content\":\"slow\"}", backend.requests("v2/feedback/").get(uploads));
    }

    @Test
    public void connectionStatsUploadEachRecordOnceWithItsTraffic() throws Exception {
        int uploads = backend.requests("v2/connection/").size();
        MainActivity main = AppRun.openMain().get();
        main.findViewById(R.id.vpn_connect).performClick();
        AppRun.idle(200);
        // The connect tap asks for the VPN permission through startActivityForResult; this is that
        // request.
        Intent permission = shadowOf(main).getNextStartedActivityForResult().intent;
        // With a null prepare result, VpnService.prepare reports the permission as already
        // granted, so the RESULT_OK below goes on to connect.
        ShadowVpnService.setPrepareResult(null); // the user grants the VPN permission
        shadowOf(main).receiveResult(permission, Activity.RESULT_OK, null);
        assertTrue(AppRun.waitFor(() -> VpnManager.getInstance().isConnected(), 10000));
        // Traffic totals are set after the connect, and the first report's record shows them as
        // 3000 uploaded and 7000 downloaded.
        ShadowTrafficStats.setTotalTxBytes(3000);
        ShadowTrafficStats.setTotalRxBytes(7000);
        assertTrue(AppRun.waitFor(() -> backend.requests("v2/connection/").size() > uploads, 15000));
        JSONObject first = new JSONObject(backend.requests("v2/connection/").get(uploads));
        assertEquals(1, first.getJSONArray("connections").length());
        JSONObject record = first.getJSONArray("connections").getJSONObject(0);
        assertEquals(VpnManager.getInstance().currentServer.config.ip, record.getString("server_ip"));
        assertEquals(3000, record.getLong("upload"));
        assertEquals(7000, record.getLong("download"));
        // The next connect's report (MainActivity sends message 3 on each connect) carries only its own record.
        assertTrue(AppRun.waitFor(() -> !StatUploader.uploading, 5000));
        ConnectionStats stats = ConnectionStats.getInstance();
        stats.messageHandler.sendMessage(stats.messageHandler.obtainMessage(3));
        assertTrue(AppRun.waitFor(() -> backend.requests("v2/connection/").size() > uploads + 1, 5000));
        // The second report holds one record, so the record already uploaded is not sent again.
        assertEquals(1, new JSONObject(backend.requests("v2/connection/").get(uploads + 1)).getJSONArray("connections").length());
    }

    /** The user leaves the app and comes back through its notification: a later MainActivity of the process. */
    private MainActivity laterMain() {
        // The first main screen is torn down completely, so the one built from the notification is
        // a new instance in the same process.
        AppRun.openMain().pause().stop().destroy();
        // The shadow of the notification's PendingIntent returns the intent it wraps, which is
        // what a tap would deliver.
        Intent tap = shadowOf(VpnManager.getInstance().buildNotificationIntent(app)).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    }

    /** A base URL on this machine where nothing listens. */
    static String deadBaseUrl() throws Exception {
        // Port 0 takes a free loopback port; the socket closes when the method returns, which
        // leaves nothing listening on that port.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }
}
