package com.lordazo.xturbovpn.securevpn;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.signallab.lib.SignalHelper;

import app.cache.ping.TaskExecutor;
import app.core.ItemRegistry;
import app.support.SettingsStore;
import backend.BackendServer;
import vpn.connect.VpnManager;

/**
 * MainApp with the settings that point it at this machine, applied before MainApp starts: the
 * backend replacement as API base URL (prefs "signallab" api_2), as ads-config host and, through
 * the JVM's http proxy, as the ISP lookup. Tests and the start run the app through it.
 */
public class TestApp extends MainApp {
    /** The password the app decrypts the ads config with (LoadAdsDataCallback). */
    public static final String ADS_PASSWORD = "lxgBcOywdp82qIUMpAlAWoOcr_MiyrUeOh6aELAmasx5gmYYq1GBpw5GcEhg8j-D";
    public static BackendServer backend;

    @Override
    public void onCreate() {
        try {
            if (backend == null) {
                backend = BackendServer.start(BackendServer.DEFAULT_DATA);
                backend.setAdsPassword(ADS_PASSWORD);
                backend.proxyHttp();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("signallab", MODE_PRIVATE).edit().putString("api_2", backend.baseUrl()).commit();
        ApiClient.AdsIdUrl = backend.baseUrl() + "firebase/api/";
        // Each test method is a new start of the app after the last one's onTerminate: the statics
        // a start reads begin as in a new process (tunnel down), and the app's crash handlers chain
        // to the JVM's handler, not to the last start's.
        VpnManager.instance = null;
        ItemRegistry.instance = null;
        ItemRegistry.enabled = Boolean.TRUE;
        SettingsStore.adsPending = false;
        SplashOpenAds.splashShown = false;
        SignalHelper.getInstance().disconnect();
        TaskExecutor.instance = null;
        if (instance != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        super.onCreate();
    }
}
