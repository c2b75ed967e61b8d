package com.lordazo.xturbovpn.securevpn;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.lordazo.xturbovpn.securevpn.service.AppService;
import com.signallab.lib.SignalHelper;

import ads.loader.InterstitialLoader;
import ads.loader.InterstitialManager;
import app.cache.ping.TaskExecutor;
import app.config.AppConfig;
import app.core.ItemRegistry;
import app.galnobex.ConnectionStats;
import app.galnobex.NotificationUtil;
import app.server.ServerManager;
import app.support.SettingsStore;
import app.task.StartupTask;
import app.task.UpdateChecker;
import backend.BackendServer;
import vpn.connect.ConnectState;
import vpn.connect.VpnManager;

import java.util.ArrayList;

/**
 * MainApp with the settings that point it at this machine, applied before MainApp starts: the
 * backend replacement as API base URL (prefs "signallab" api_2), as ads-config host and, through
 * the JVM's http proxy, as the ISP lookup. Tests and the start run the app through it.
 */
public class TestApp extends MainApp {
    /** The password the app decrypts the ads config with (LoadAdsDataCallback). */
    public static final String ADS_PASSWORD = "lxgNjAvceh48tITJbAcKTbRcv_FwbtHnMs1wUSChkul8cnMWu3AQed2YqKlr4l-M";
    public static BackendServer backend;
    private static Thread.UncaughtExceptionHandler jvmHandler;

    @Override
    public void onCreate() {
        try {
            // Started once per JVM. Later app starts in the same JVM reuse this backend and its
            // proxy.
            if (backend == null) {
                // Saved before the app first runs, so each start can put it back.
                jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
                backend = BackendServer.start(BackendServer.DEFAULT_DATA);
                backend.setAdsPassword(ADS_PASSWORD);
                backend.proxyHttp();
                // Robolectric creates no provider of the manifest; this one starts the process
                // lifecycle (SplashOpenAds, AppOpenAds) as on a device, once per process.
                new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
            }
        } catch (Exception e) {
            // A backend that fails to start stops the app start outright.
            throw new IllegalStateException(e);
        }
        // Runs before super.onCreate, so MainApp starts from fresh static state.
        resetProcessState();
        // Written before super.onCreate, so MainApp starts with this backend as its API base.
        getSharedPreferences("signallab", MODE_PRIVATE).edit().putString("api_2", backend.baseUrl()).commit();
        ApiClient.AdsIdUrl = backend.baseUrl() + "firebase/api/";
        super.onCreate();
    }

    /**
     * Test methods of one class share one JVM, and Robolectric ends each with MainApp.onTerminate
     * (registry flag nulled, executor shut down), which a device never runs: each start begins with
     * the static state a new process has.
     */
    private static void resetProcessState() {
        // Drops any handler that a previous start installed.
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        ItemRegistry.instance = null;
        // Undoes the flag that onTerminate nulled.
        ItemRegistry.enabled = Boolean.TRUE;
        TaskExecutor.instance = null;
        AppConfig.instance = null;
        SignalHelper.getInstance().disconnect();
        SplashOpenAds.splashShown = false;
        LunchActivity.mainLaunched = false;
        LunchActivity.isAdsReady = false;
        VpnManager.instance = null;
        VpnManager.state = ConnectState.IDLE;
        ServerManager.servers = new ArrayList<>();
        ServerManager.serverIndex = -1;
        StartupTask.running = false;
        UpdateChecker.running = false;
        ConnectionStats.instance = null;
        NotificationUtil.instance = null;
        AppService.instance = null;
        AppService.monitorRunning = false;
        AppService.checking = false;
        SettingsStore.splashAdsStarted = SettingsStore.interstitialRequested = false;
        InterstitialManager.retryScheduled = InterstitialManager.loadFailed = InterstitialLoader.loadFailed = false;
    }
}
