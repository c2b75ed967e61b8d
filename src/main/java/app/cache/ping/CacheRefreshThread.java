/*
 * Refreshes the server list on a background thread: it fetches a fresh config, falls back to the
 * "cache_server_0" cached copy, and then probes the free servers and the VIP servers. If either
 * probe succeeds, it records the ping time, clears the banned flag and pushes the list into the
 * VpnManager singleton. The static running flag is set in start and cleared at the end of run, so
 * a second refresh is not launched while one is in flight.
 */
package app.cache.ping;

import android.content.Context;

import app.vpn.util.VpnUtils;

import app.galnobex.AppPrefs;
import app.support.AppUtils;
import app.vpn.json.FullConfig;
import vpn.connect.VpnManager;

public class CacheRefreshThread extends Thread {

    public static volatile boolean running = false;
    public Context context;

    public CacheRefreshThread(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        FullConfig serverList = VpnUtils.fetchServerConfig(context, false);
        if (null == serverList) {
            serverList = AppUtils.loadCachedConfig(context, "cache_server_0");
        }

        if (null != serverList) {
            boolean freeServersOk = VpnUtils.testServers(context, serverList, false);
            boolean vipServersOk = VpnUtils.testServers(context, serverList, true);

            // Either probe succeeding is enough, and this path only ever clears the banned flag,
            // never sets it.
            if (freeServersOk || vipServersOk) {
                AppPrefs.savePingSuccessTime(context);
                AppPrefs.setBanned(context, false);


                VpnManager vpnManager = VpnManager.instance;
                if (null != vpnManager) {
                    vpnManager.updateConfig(serverList, true);
                }
            }
        }

        running = false;
    }

    @Override
    public synchronized void start() {
        // Does nothing while a refresh from any instance is still marked running.
        if (!running) {
            running = true;
            super.start();
        }
    }
}
