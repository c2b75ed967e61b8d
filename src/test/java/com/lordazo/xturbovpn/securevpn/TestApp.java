package com.lordazo.xturbovpn.securevpn;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.lordazo.xturbovpn.securevpn.MoreApp.ApiClient;
import com.lordazo.xturbovpn.securevpn.app.MainApp;

import ads.loader.InterstitialLoader;
import ads.loader.InterstitialManager;
import app.cache.ping.TaskExecutor;
import app.core.ItemRegistry;
import app.support.SettingsStore;
import app.task.StartupTask;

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
                // Robolectric creates no provider of the manifest; this one starts the process
                // lifecycle (SplashOpenAds, AppOpenAds) as on a device, once per process.
                new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("signallab", MODE_PRIVATE).edit().putString("api_2", backend.baseUrl()).commit();
        ApiClient.AdsIdUrl = backend.baseUrl() + "firebase/api/";
        // The state a new process starts with: undo MainApp.onTerminate (Robolectric runs it after
        // each test, a device never does), which nulls the registry flag and shuts the executor,
        // and clear the ads flags.
        ItemRegistry.enabled = Boolean.TRUE;
        TaskExecutor.instance = null;
        SettingsStore.adsPending = SettingsStore.adsShown = false;
        InterstitialManager.retryScheduled = InterstitialManager.loadFailed = InterstitialLoader.loadFailed = false;
        super.onCreate();
    }
}
