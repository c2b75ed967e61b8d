// Stand-in for the SignalLab VPN engine's com.signallab.lib.SignalService (a closed native library,
// on no public registry): a VpnService that only keeps the "tunnel up" flag. No tunnel is built.
package com.signallab.lib;

import android.content.Intent;
import android.net.VpnService;

public class SignalService extends VpnService {

    static volatile boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connected = true;
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        connected = false;
        stopSelf();
    }
}
