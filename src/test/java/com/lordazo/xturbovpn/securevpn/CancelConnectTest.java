/*
 * Starts a connection whose tunnel checks keep failing, so the app keeps trying one server after
 * another, and cancels it through the dialog on the connect button. It then checks that the state
 * returns to IDLE with the engine stopped, that neither comes back during the next 5 s, and that
 * the button shows the connect label again.
 */
package com.lordazo.xturbovpn.securevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.signallab.lib.SignalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vpn.connect.ConnectState;
import vpn.connect.VpnManager;

@RunWith(RobolectricTestRunner.class)
public class CancelConnectTest {
    @Test
    public void cancelWhileConnectingStopsEngineAndStaysIdle() {
        MainActivity main = AppRun.openMainVerifyingTunnel();
        VpnManager vm = VpnManager.getInstance();
        // Tunnel checks fail, so connecting goes on from server to server until cancelled.
        AppRun.setTunnels(false);
        AppRun.connect(main);
        // The next server's engine is up and its tunnel check pending.
        assertTrue(AppRun.waitFor(() -> vm.failCount >= 1 && vm.isConnecting(), 10000));

        AppRun.tap(main, R.id.vpn_connect);
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        // The connect button shows a confirmation dialog while connecting, and its OK button does
        // the cancel.
        cancel.findViewById(R.id.ad_ok).performClick();
        assertTrue(AppRun.waitFor(() -> VpnManager.state == ConnectState.IDLE && !SignalService.isConnected(), 5000));
        // waitFor returns false if its condition never holds before the timeout, so this checks
        // that no retry restarts the connection within 5 s.
        assertFalse(AppRun.waitFor(() -> VpnManager.state != ConnectState.IDLE || SignalService.isConnected(), 5000));
        assertEquals(main.getString(R.string.op_connect), ((TextView) main.findViewById(R.id.vpn_connect)).getText().toString());
    }
}
