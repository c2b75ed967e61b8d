/*
 * Runs one full connect through the main screen: a tap on the connect button asks for VPN
 * permission, granting it leads to the CONNECTED state, and the test then checks which server was
 * used, that the timer runs, the shown country name and flag, and the ConnectedDetailActivity
 * started afterwards. The app is driven through AppRun helpers, and VpnManager's static state and
 * SignalService are polled with time limits.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.ConnectedDetailActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.signallab.lib.SignalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Locale;

import app.support.AppUtils;
import app.vpn.server.ServerConfig;
import vpn.connect.ConnectState;
import vpn.connect.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void connectAsksPermissionPicksFastestChecksTunnelAndShowsConnected() {
        MainActivity main = AppRun.openMainVerifyingTunnel();
        VpnManager vm = VpnManager.getInstance();
        AppRun.tap(main, R.id.vpn_connect);
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // The tap starts the system's VPN permission screen for a result with request code 19, and
        // the engine stays disconnected until it is granted.
        assertEquals(19, ask.requestCode);
        assertFalse(SignalService.isConnected());

        AppRun.grantVpn(main, ask);
        // Polls the static connect state for up to 5000 ms.
        assertTrue(AppRun.waitFor(() -> VpnManager.state == ConnectState.CONNECTED, 5000));
        assertTrue(SignalService.isConnected());
        ServerConfig server = vm.currentServer.config;
        // The server used must be the very ServerConfig object chosen as the free tier's first
        // entry, not just an equal one.
        assertSame(AppUtils.firstServiceEntry(vm.serverList, false).config, server);
        TextView time = main.findViewById(R.id.vpn_connect_time);
        // The timer leaving 00:00:00 shows it is counting, not just set.
        assertTrue(AppRun.waitFor(() -> !"00:00:00".contentEquals(time.getText()), 5000));
        // The expected name is the platform's display name for the country code, built with an
        // empty language.
        String country = new Locale("", server.country).getDisplayCountry();
        assertEquals(country, ((TextView) main.findViewById(R.id.country_name)).getText().toString());
        // The flag is looked up by the name "flag_" plus the country code and compared with the
        // resource the ImageView's drawable was created from.
        int flag = main.getResources().getIdentifier("flag_" + server.country, "drawable", main.getPackageName());
        assertEquals(flag, shadowOf(((ImageView) main.findViewById(R.id.img_server)).getDrawable()).getCreatedFromResId());

        Intent detail = AppRun.nextStarted(main, 1000);
        assertEquals(ConnectedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the intent main started, so it shows only what that
        // intent carried.
        Activity shown = Robolectric.buildActivity(ConnectedDetailActivity.class, detail).setup().get();
        assertEquals(country, ((TextView) shown.findViewById(R.id.dis_con_name)).getText().toString());
        assertEquals(server.ip, ((TextView) shown.findViewById(R.id.dis_con_ip)).getText().toString());
    }
}
