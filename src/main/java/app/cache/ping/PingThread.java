/*
 * Measures UDP latency for the current server list on a background thread. When pingHosts is
 * empty, it fills it from the list for free or VIP servers and tests those hosts on the list's UDP
 * ports. If any result has positive latency, it copies each result onto its matching server and
 * pushes the list back to VpnManager. The static running flag gates concurrent runs.
 */
package app.cache.ping;

import com.signallab.lib.SignalHelper;

import app.model.PingResult;
import app.support.AppUtils;
import app.vpn.json.FullConfig;
import vpn.connect.VpnManager;
import app.vpn.server.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class PingThread extends Thread {

    public static volatile boolean running = false;

    public List<PingResult> pingHosts = new ArrayList<>();
    public boolean vip = false;

    public PingThread(boolean vip) {
        super();
        this.vip = vip;
    }

    @Override
    public void run() {
        FullConfig serverList = VpnManager.instance.serverList;
        if (null != serverList) {
            // Entries already placed in pingHosts before start are reused rather than rebuilt.
            if (pingHosts.size() <= 0) {
                pingHosts.addAll(AppUtils.buildSignalEntries(serverList, vip));
            }

            int[] udpPorts = AppUtils.getUdpPorts(serverList, vip);
            if (null != udpPorts && null != serverList.servers) {
                SignalHelper.getInstance().testPing(pingHosts, udpPorts, 3);
                if (AppUtils.hasPositiveLatency(pingHosts)) {
                    for (PingResult result : pingHosts) {
                        for (ServerConfig server : serverList.servers) {
                            // Stops at the first server that accepts the result, so each result
                            // updates at most one server.
                            if (AppUtils.applyServerLatency(result, server)) {
                                break;
                            }
                        }
                    }

                    VpnManager.instance.updateConfig(serverList, true);
                }
            }
        }

        running = false;
    }

    @Override
    public synchronized void start() {
        if (!running) {
            running = true;
            super.start();
        }
    }
}
