/*
 * Checks whether the VPN servers are reachable from the current network and sets or clears a
 * banned flag from the outcome. checkGfw skips the check while a VPN or the startup task is
 * active, then pauses five seconds. It then needs a network connection and an expired stored
 * timestamp before it fetches ISP info and a live server list (falling back to the cached copy)
 * and probes free and VIP servers. run wraps checkGfw so that no throwable escapes the executor.
 */
package app.cache.ping;

import android.content.Context;

import app.vpn.util.VpnUtils;

import app.galnobex.AppPrefs;
import app.support.AppUtils;
import app.task.StartupTask;
import app.vpn.json.FullConfig;
import vpn.connect.VpnManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class GfwChecker implements Runnable {

    /**
     * Held weakly so a queued check does not keep the context alive; a cleared reference makes
     * checkGfw return false.
     */
    public WeakReference<Context> contextRef;

    public GfwChecker(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns true only when a list with config and servers was probed, whether or not that probe
     * succeeded.
     */
    public final boolean checkGfw() {
        Context context = contextRef.get();
        if (null != context) {

            if (AppUtils.isVpnActive()
                    || VpnManager.instance.isConnected()
                    || StartupTask.running) {  //表示 VPN 正在工作中, 不需要检查
                return false;
            }

            try {
                // An interrupt only ends this pause early, and the check then continues.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!AppUtils.isNetworkConnectedSafe(context)) {
                return false;
            }

            long checkGfwTime = AppUtils.getPrefLong(context, null, "check_gfw_time", 0);
            if (checkGfwTime > 0) {
                if (!VpnUtils.isTimeExpired(checkGfwTime, Calendar.HOUR_OF_DAY, 1)) {
                    return false;
                }
            }

            // Stored before any probing, so a check that later finds no usable list still counts
            // toward the one-hour gate.
            AppUtils.putPrefLong(context, null, "check_gfw_time", System.currentTimeMillis());

            boolean ispInfoFound = VpnUtils.fetchIspInfo(context) != null;
            FullConfig serverList = VpnUtils.fetchServerConfig(context, false);
            boolean hasRealtimeServer = serverList != null;
            if (null == serverList) {
                serverList = AppUtils.loadCachedConfig(context, "cache_server_0");
            }

            // A list missing its config or servers ends the check with false and changes no flags.
            if (null != serverList && null != serverList.config && null != serverList.servers) {
                boolean freeServersOk = VpnUtils.testServers(context, serverList, false);
                boolean vipServersOk = VpnUtils.testServers(context, serverList, true);
                if (freeServersOk || vipServersOk) {

                    AppPrefs.savePingSuccessTime(context);
                    AppPrefs.setBanned(context, false);

                    VpnManager vpnManager = VpnManager.instance;
                    if (null != vpnManager) {
                        vpnManager.updateConfig(serverList, true);
                    }
                } else {
                    // Banned is set only when the ISP lookup answered, no realtime list was found
                    // and both probes failed.
                    if (ispInfoFound && !hasRealtimeServer) {
                        AppPrefs.setBanned(context, true);
                    }
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void run() {
        try {
            checkGfw();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
