/*
 * Makes sure both cached server files exist and then loads the "cache_server_1" copy into the
 * VpnManager singleton with the false flag. When either file is missing, it fetches the country
 * config, stores it through saveCacheServer and also writes it encrypted to the cache_server_1
 * path. Any throwable is printed and swallowed, and the static running flag set in start keeps a
 * second load from starting concurrently.
 */
package app.cache.ping;

import android.content.Context;

import app.vpn.util.VpnUtils;

import app.galnobex.DeviceInfo;
import app.support.AppUtils;
import app.vpn.json.FullConfig;
import vpn.connect.VpnManager;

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
            String cache0Path = DeviceInfo.getCacheFilePath(context, "cache_server_0");
            String cache1Path = DeviceInfo.getCacheFilePath(context, "cache_server_1");

            // Fetches again if either cache entry fails the fileExists check.
            if (!VpnUtils.fileExists(cache0Path) || !VpnUtils.fileExists(cache1Path)) {
                String serverList = DeviceInfo.getCountryConfig(context);

                DeviceInfo.saveCacheServer(context, serverList);

                // Read again after writing, because saveCacheServer may have replaced this
                // value.
                cache1Path = DeviceInfo.getCacheFilePath(context, "cache_server_1");
                AppUtils.saveEncryptedFile(cache1Path, serverList);
            }

            // Reads cache_server_1 whether or not it was just rewritten, and a null result leaves
            // the manager's list unchanged.
            FullConfig config = AppUtils.loadCachedConfig(context, "cache_server_1");

            if (null != config) {

                VpnManager.instance.updateConfig(config, false);

            }


        } catch (Throwable t) {
            t.printStackTrace();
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
