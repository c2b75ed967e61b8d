// Stand-in for the SignalLab VPN engine's com.signallab.lib.SignalHelper (a closed native library,
// on no public registry). startVpn marks the tunnel up and starts the given service; disconnect
// stops it and marks the tunnel down on the main thread, where a service stops (so not yet when
// it returns); getStat gives {bytes sent, bytes received} since startVpn from the device's total
// traffic counters; testPing times a real TCP connect to each server.
package com.signallab.lib;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import app.model.PingResult;
import app.model.VpnConfig;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class SignalHelper {

    private static SignalHelper instance;

    private Context context;
    private Class<? extends SignalService> serviceClass;
    private long txStart;
    private long rxStart;

    public static synchronized void init(Context context) {
        getInstance().context = context;
    }

    public static synchronized SignalHelper getInstance() {
        if (instance == null) {
            instance = new SignalHelper();
        }
        return instance;
    }

    public void startVpn(Context context, VpnConfig config, Class<? extends SignalService> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        txStart = counter(TrafficStats.getTotalTxBytes());
        rxStart = counter(TrafficStats.getTotalRxBytes());
        SignalService.connected = true;
        context.startService(new Intent(context, serviceClass));
    }

    public void disconnect() {
        new Handler(Looper.getMainLooper()).post(() -> SignalService.connected = false);
        if (context != null && serviceClass != null) {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    public long[] getStat() {
        return new long[]{counter(TrafficStats.getTotalTxBytes()) - txStart,
                counter(TrafficStats.getTotalRxBytes()) - rxStart};
    }

    // TrafficStats answers UNSUPPORTED (-1) where it has no counters; that counts as 0.
    private static long counter(long value) {
        return value < 0 ? 0 : value;
    }

    /**
     * For each result: up to {@code tries} timed TCP connects to its ip on the first port; pingDelay
     * becomes the best time in ms (at least 1, as callers take only a positive delay as success), or
     * -1 when no connect succeeded or there is no port.
     */
    public void testPing(List<PingResult> results, int[] ports, int tries) {
        for (PingResult result : results) {
            result.pingDelay = -1;
            if (ports == null || ports.length == 0) {
                continue;
            }
            for (int i = 0; i < tries; i++) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(result.ip, ports[0]), 1500);
                    int ms = (int) Math.max(1, (System.nanoTime() - start) / 1000000L);
                    if (result.pingDelay < 0 || ms < result.pingDelay) {
                        result.pingDelay = ms;
                    }
                } catch (Exception e) {
                    // not reachable on this try
                }
            }
        }
    }
}
