package app.cache.ping;

import android.content.Context;

import c.x.z;

import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.vpn.json.FullConfig;
import vpn.connect.VpnManager;

/**
 * Loads the server list into cache if needed and applies the cache_server_1 config without the
 * true flag used after a ping.
 */
public class CacheServerLoader extends Thread {

    public volatile static boolean running = false;
    public Context context;

    public CacheServerLoader(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String servers_0 = DeviceInfo.readCacheValue(context, "cache_server_0");
            String servers_1 = DeviceInfo.readCacheValue(context, "cache_server_1");

            // Fetches again if either cache entry fails the z.s check.
            if (!z.s(servers_0) || !z.s(servers_1)) {
                String serverList = DeviceInfo.fetchServerList(context);

                DeviceInfo.writeCacheServers(context, serverList);

                // Read again after writing, because writeCacheServers may have replaced this
                // value.
                servers_1 = DeviceInfo.readCacheValue(context, "cache_server_1");
                AppUtils.saveEncryptedFile(servers_1, serverList);
            }

            FullConfig service = AppUtils.parseServiceConfig(context, "cache_server_1");

            if (null != service) {

                VpnManager vpnManager = VpnManager.instance;
                vpnManager.applyConfig(service, false);

            }


        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reset after any Throwable, so a failed load does not block the next start().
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
