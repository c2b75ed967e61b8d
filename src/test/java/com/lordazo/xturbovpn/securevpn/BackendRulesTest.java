/*
 * Checks the parsing rules behind the backend answers and the fallback the jobs depend on. The
 * server list, registration and version parsers get JSON assembled from the CONFIG and SERVER
 * fragments, each with one required key removed at a time. One test cuts off the fetch path so the
 * list must come from the cache. Another test has a raw local socket drop a chunked answer partway
 * through the body, so the HTTP client must throw.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lordazo.xturbovpn.securevpn.utils.net.HttpClients;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import app.galnobex.DeviceInfo;
import app.server.ServerManager;
import app.task.StartupTask;
import app.vpn.json.FullConfig;
import app.vpn.server.ServerConfig;
import app.vpn.util.VpnUtils;
import vpn.connect.VpnManager;

/** The rules the backend jobs rest on: answer parsing with missing keys, and the cache fallback. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {
    /**
     * Both keys are needed: the answer at 306, which lacks tun_mtu, gives a null config.
     */
    private static final String CONFIG = "\"config\":{\"tun_mtu\":1400,\"udp\":[81]}";
    /**
     * A complete server entry; removing obs_key turns it into the incomplete entry the parser
     * drops.
     */
    private static final String SERVER = "{\"ip\":\"127.0.0.2\",\"country\":\"us\",\"load\":35,\"obs_key\":\"k\"}";

    @Test
    public void serverListAnswerSkipsIncompleteServersAndRejectsIncompleteVipSection() {
        // Two entries are passed, the second without obs_key, so only the first is kept.
        FullConfig list = VpnUtils.parseServerResponse("{" + CONFIG + ",\"server\":[" + SERVER + ","
                + SERVER.replace(",\"obs_key\":\"k\"", "") + "]}");
        assertEquals(1, list.servers.size());
        ServerConfig server = list.servers.get(0);
        // A server that has just been parsed is running, not VIP, has an empty area, and has a
        // pingDelay of -1 until it is pinged.
        assertTrue(server.isRunning && !server.isVip && server.area.isEmpty());
        assertEquals(-1, server.pingDelay);
        assertEquals(1400, list.config.tunMtu);
        assertNull(VpnUtils.parseServerResponse("{\"config\":{\"udp\":[81]},\"server\":[" + SERVER + "]}").config);
        // An empty server array gives servers as null rather than an empty list.
        assertNull(VpnUtils.parseServerResponse("{" + CONFIG + ",\"server\":[]}").servers);
        // A vip section that has a config but no server list rejects the whole answer, while an
        // empty vip object is accepted.
        assertNull(VpnUtils.parseServerResponse("{" + CONFIG + ",\"server\":[" + SERVER + "],\"vip\":{" + CONFIG + "}}"));
        assertEquals(1, VpnUtils.parseServerResponse("{" + CONFIG + ",\"server\":[" + SERVER + "],\"vip\":{}}").servers.size());
    }

    @Test
    public void registrationAndVersionAnswersNeedEveryRequiredKey() {
        // Both auth_id and auth_token are required; a missing key or text that is not JSON gives
        // null.
        assertEquals(7, DeviceInfo.parseAuthInfo("{\"auth_id\":7,\"auth_token\":9}").auth_id);
        assertNull(DeviceInfo.parseAuthInfo("{\"auth_id\":7}"));
        assertNull(DeviceInfo.parseAuthInfo("not json"));
        String version = "{\"app_ver_name\":\"1.0.1\",\"app_ver_code\":2,\"app_ver_min\":1}";
        // A missing desc becomes an empty string, but a missing app_ver_min rejects the answer.
        assertEquals("", VpnUtils.parseVersionInfo(version).desc);
        assertNull(VpnUtils.parseVersionInfo(version.replace(",\"app_ver_min\":1", "")));
    }

    @Test
    public void serverListFallsBackToCacheWhenTheFetchFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo.startPingThread(app, false);
        // Waits until a list is loaded and StartupTask has finished, so the refresh below cannot
        // overlap the first run.
        assertTrue(AppRun.waitFor(() -> AppRun.hasServers() && !StartupTask.running, 15000));
        int fetches = TestApp.backend.requests("v2/server/").size();
        FullConfig fetched = VpnManager.getInstance().serverList;
        ServerManager.updateServer(BackendJobsTest.deadBaseUrl(), -1, null); // the chosen base stops answering
        // The dead base is added and serverIndex is moved to the last entry, so the refresh below
        // goes to a base that does not answer.
        ServerManager.serverIndex = ServerManager.servers.size() - 1;
        new StartupTask(app, true).start();
        assertTrue(AppRun.waitFor(() -> VpnManager.getInstance().serverList != fetched, 15000));
        // No new request reached the backend, yet a new list object with the same size and pinged
        // servers arrived, so it came from the cache.
        assertEquals(fetches, TestApp.backend.requests("v2/server/").size());
        assertEquals(fetched.servers.size(), VpnManager.getInstance().serverList.servers.size());
        assertTrue(VpnManager.getInstance().serverList.servers.get(0).pingDelay > 0);
    }

    @Test
    public void answerCutOffMidwayFailsTheRequest() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // Reads the request (up to 4096 bytes) before answering, so the client is
                    // already waiting for the response.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream(); // the connection drops inside the body
                    // The chunk header 40 is hex for 64 bytes, but only the 11 bytes of
                    // {"server":[ follow before the socket closes.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"server\":[".getBytes());
                    out.flush();
                } catch (Exception ignored) {
                }
            }).start();
            try {
                String answer = HttpClients.getInstance().get("http://127.0.0.1:" + server.getLocalPort() + "/v2/server/", null);
                // Reaching this line means a truncated body was returned as a full answer; the
                // IOException is the result the test expects.
                fail("a cut-off answer came back whole: " + answer);
            } catch (java.io.IOException expected) {
            }
        }
    }
}
