package com.lordazo.xturbovpn.securevpn;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.lordazo.xturbovpn.securevpn.service.AppService;
import com.signallab.lib.SignalHelper;

import app.cache.ping.TaskExecutor;
import app.config.AppConfig;
import app.core.ItemRegistry;
import app.galnobex.NotificationUtil;
import vpn.connect.VpnManager;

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
        resetProcessState();
        getSharedPreferences("signallab", MODE_PRIVATE).edit().putString("api_2", backend.baseUrl()).commit();
        ApiClient.AdsIdUrl = backend.baseUrl() + "firebase/api/";
        super.onCreate();
    }

    /**
     * A test method after the first starts as a new process would, though Robolectric ended the last
     * one with MainApp.onTerminate (executor shut down, registry reset): the crash handler not
     * chained to itself, no tunnel, splash, manager, notifier or monitor left.
     */
    static void resetProcessState() {
        if (MainApp.instance != null) {
            Thread.setDefaultUncaughtExceptionHandler(MainApp.defaultUncaughtHandler);
        }
        ItemRegistry.enabled = Boolean.TRUE;
        TaskExecutor.instance = null;
        AppConfig.instance = null;
        SignalHelper.getInstance().disconnect();
        SplashOpenAds.splashShown = false;
        LunchActivity.mainLaunched = false;
        VpnManager.instance = null;
        NotificationUtil.instance = null;
        AppService.instance = null;
        AppService.monitorRunning = false;
        AppService.checking = false;
    }
}
