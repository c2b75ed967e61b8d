/*
 * Connects through the main screen, waits for the timer to run, then taps the connect button again
 * and confirms the dialog that appears. It then checks that the engine stops, the state becomes
 * DISCONNECT, the saved connected time is reset, the button reads connect again, and that the
 * DisconnectDetailActivity started shows the server's country, ip, a non-zero duration and a
 * downloaded total.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.DisconnectDetailActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.signallab.lib.SignalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.galnobex.AppPrefs;
import app.vpn.server.ServerConfig;
import vpn.connect.ConnectState;
import vpn.connect.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {
    @Test
    public void confirmedDisconnectStopsEngineAndShowsDisconnectDetail() {
        MainActivity main = AppRun.openMain().get();
        AppRun.connect(main);
        assertTrue(AppRun.waitFor(() -> VpnManager.state == ConnectState.CONNECTED, 5000));
        ServerConfig server = VpnManager.getInstance().currentServer.config;
        TextView time = main.findViewById(R.id.vpn_connect_time);
        // Waiting for the timer to pass 00:00:00 is what lets the detail screen's duration be
        // checked as non-zero later on.
        assertTrue(AppRun.waitFor(() -> !"00:00:00".contentEquals(time.getText()), 10000));

        // Tapping while connected does not disconnect at once; it opens a confirmation dialog.
        AppRun.tap(main, R.id.vpn_connect);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Clearing the started activities makes the next one read the detail screen opened by the
        // confirm, not an earlier launch.
        shadowOf(main).clearNextStartedActivities();
        confirm.findViewById(R.id.ad_ok).performClick();
        Intent detail = AppRun.nextStarted(main, 2000);
        assertTrue(AppRun.waitFor(() -> !SignalService.isConnected(), 5000));
        assertEquals(ConnectState.DISCONNECT, VpnManager.state);
        assertTrue(AppRun.waitFor(() -> AppPrefs.getConnectedTime(main) == -1, 2000)); // the disconnected notice
        // After the disconnect the button's text returns to the connect label.
        assertEquals(main.getString(R.string.op_connect), ((TextView) main.findViewById(R.id.vpn_connect)).getText().toString());

        assertEquals(DisconnectDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(DisconnectDetailActivity.class, detail).setup().get();
        assertEquals(new Locale("", server.country).getDisplayCountry(), ((TextView) shown.findViewById(R.id.dis_con_name)).getText().toString());
        assertEquals(server.ip, ((TextView) shown.findViewById(R.id.dis_con_ip)).getText().toString());
        String shownTime = ((TextView) shown.findViewById(R.id.disconnecttime)).getText().toString();
        // The duration must have the HH:MM:SS shape and not be zero.
        assertTrue(shownTime, shownTime.matches("\\d\\d:\\d\\d:\\d\\d") && !"00:00:00".equals(shownTime));
        String down = ((TextView) shown.findViewById(R.id.dataDL)).getText().toString();
        assertTrue(down, down.startsWith(shown.getString(R.string.label_down)) && down.endsWith("B")); // a total, not "B/s"
    }
}
