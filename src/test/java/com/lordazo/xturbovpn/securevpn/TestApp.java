package com.lordazo.xturbovpn.securevpn;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.app.MainApp;

import app.cache.ping.TaskExecutor;
import app.core.ItemRegistry;
import backend.BackendServer;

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
        // Static state as a new process has it (test methods of one class share one process, and
        // Robolectric ends each test with onTerminate, which resets the registry and shuts the
        // executor down).
        SplashOpenAds.splashShown = false;
        LunchActivity.isAdsReady = false;
        ItemRegistry.enabled = Boolean.TRUE;
        TaskExecutor.instance = null;
        super.onCreate();
    }
}
