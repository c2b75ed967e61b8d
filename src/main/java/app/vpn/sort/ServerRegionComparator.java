/*
 * Sorts ServerInfo entries by the same backoff weight as the rank comparator, but breaks ties by
 * country. A "us" server, compared ignoring case, sorts before a non-US one when both weights are
 * negative, or when both are non-negative and equal. startTime is captured once when the
 * comparator is created. Each entry needs a non-null config and country, or compare throws
 * NullPointerException.
 */
package app.vpn.sort;

import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import app.support.AppUtils;

import java.util.Comparator;

public final class ServerRegionComparator implements Comparator {
    public long startTime = AppUtils.getVpnRefreshElapsedSeconds();

    @Override // java.util.Comparator
    public int compare(Object lhs, Object rhs) {
        ServerInfo infoA = (ServerInfo) lhs;
        ServerInfo infoB = (ServerInfo) rhs;
        int loadA = infoA.config.isRunning ? infoA.config.load : 100;
        int loadB = infoB.config.isRunning ? infoB.config.load : 100;
        float weightA = AppUtils.computeBackoff(infoA.config.randomPing, loadA, this.startTime);
        float weightB = AppUtils.computeBackoff(infoB.config.randomPing, loadB, this.startTime);
        // Written as !(w >= 0) so that a NaN weight also counts as negative, because any
        // comparison with NaN is false.
        if (!(weightA >= 0.0f) && !(weightB >= 0.0f)) {
            // Ties are broken in favour of US servers
            if (infoA.config.country.equalsIgnoreCase(infoB.config.country)) {
                return 0;
            }
            if (infoA.config.country.equalsIgnoreCase("us")) {
                return -1;
            }
            if (!infoB.config.country.equalsIgnoreCase("us")) {
                // Neither server is US and their countries differ, so they tie.
                return 0;
            }
            return 1;
        } else if (weightA >= 0.0f && !(weightB >= 0.0f)) {
            // A non-negative weight always sorts ahead of a negative one.
            return -1;
        } else {
            if (!(weightA >= 0.0f) && weightB >= 0.0f) {
                return 1;
            }
            // Reached with both weights zero or positive; a lower weight sorts first.
            if (weightA <= 0.0f || weightB >= 0.0f) {
                if (weightA < weightB) {
                    return -1;
                }
                // Here weightA is greater than weightB; for example, 0.4 against 0.2 returns 1, so
                // B sorts first.
                if (weightA != weightB) {
                    return 1;
                }
                if (infoA.config.country.equalsIgnoreCase(infoB.config.country)) {
                    return 0;
                }
                if (infoA.config.country.equalsIgnoreCase("us")) {
                    return -1;
                }
                // With equal weights and different countries, B is moved ahead only if it is the
                // US server.
                if (!infoB.config.country.equalsIgnoreCase("us")) {
                    return 0;
                }
                return 1;
            }
            return 1;
        }
    }
}
