/*
 * Sorts ServerConfig objects by a backoff weight that AppUtils computes from each server's
 * randomPing, an effective load and a reference time in seconds. A stopped server counts as load
 * 100. Elements must be ServerConfig, or the casts throw ClassCastException.
 */
package app.vpn.sort;

import app.vpn.server.ServerConfig;
import app.support.AppUtils;

import java.util.Comparator;

/**
 * Orders servers by backoff weight: zero and positive weights first, ascending; all negative
 * weights tie.
 */
public class ServerRankComparator implements Comparator {
    /**
     * Fixed for the comparator's lifetime, so every comparison in one sort uses the same time. The
     * no-argument constructor takes it from AppUtils.getVpnRefreshElapsedSeconds.
     */
    public long startTime;

    public ServerRankComparator() {
        this.startTime = AppUtils.getVpnRefreshElapsedSeconds();
    }

    public ServerRankComparator(long startTime) {
        this.startTime = startTime;
    }

    @Override // java.util.Comparator
    public int compare(Object arg0, Object arg1) {
        ServerConfig serverA = (ServerConfig) arg0;
        ServerConfig serverB = (ServerConfig) arg1;
        // For example, a stopped server whose load field is 20 is still weighed as load 100.
        int loadA = serverA.isRunning ? serverA.load : 100;
        int loadB = serverB.isRunning ? serverB.load : 100;
        float weightA = AppUtils.computeBackoff(serverA.randomPing, loadA, this.startTime);
        float weightB = AppUtils.computeBackoff(serverB.randomPing, loadB, this.startTime);
        if (weightA < 0.0f && weightB < 0.0f) {
            return 0;
        }
        if (weightA >= 0.0f && weightB < 0.0f) {
            return -1;
        }
        if (weightA < 0.0f && weightB >= 0.0f) {
            return 1;
        }
        if (weightA > weightB) {
            return 1;
        }
        if (weightA < weightB) {
            return -1;
        }
        return 0;
    }
}
