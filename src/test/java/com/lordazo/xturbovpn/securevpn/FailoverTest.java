/*
 * Makes every tunnel check fail, connects, and waits for the FAIL state, which shows the retry
 * label on the button. It then reads the first request the test backend received on its
 * v2/connection/ path and checks that it has one failed record per free server, with the first
 * server tried first and each free server listed exactly once.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.vpn.server.ServerConfig;
import vpn.connect.ConnectState;
import vpn.connect.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class FailoverTest {
    @Test
    public void failedTunnelChecksTryEachServerOnceRecordThemAndEndInFail() throws Exception {
        MainActivity main = AppRun.openMainVerifyingTunnel();
        VpnManager vm = VpnManager.getInstance();
        // Set before connecting, so every server's check fails, including the first.
        AppRun.setTunnels(false);
        AppRun.connect(main);
        // Read right after connect, this is the first server attempted.
        String first = vm.currentServer.config.ip;
        // The 30000 ms limit leaves time for one attempt per free server.
        assertTrue(AppRun.waitFor(() -> VpnManager.state == ConnectState.FAIL, 30000));
        assertEquals(main.getString(R.string.op_retry), ((TextView) main.findViewById(R.id.vpn_connect)).getText().toString());

        // The failed attempts go to the backend's connection stats, one record per server tried.
        assertTrue(AppRun.waitFor(() -> !TestApp.backend.requests("v2/connection/").isEmpty(), 5000));
        JSONArray records = new JSONObject(TestApp.backend.requests("v2/connection/").get(0)).getJSONArray("connections");
        List<String> tried = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            assertEquals("failed", records.getJSONObject(i).getString("status"));
            tried.add(records.getJSONObject(i).getString("server_ip"));
        }
        List<String> free = new ArrayList<>();
        for (ServerConfig s : vm.serverList.servers) {
            free.add(s.ip);
        }
        assertEquals(first, tried.get(0));
        // Same count and same set of ips: as long as the list's ips are distinct, each free server
        // was tried once, none skipped and none repeated.
        assertEquals(free.size(), tried.size());
        assertEquals(new HashSet<>(free), new HashSet<>(tried));
    }
}
