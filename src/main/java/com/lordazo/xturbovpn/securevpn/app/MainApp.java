/*
 * Sets up the app process and gates background VPN work. onCreate publishes the instance, installs
 * a crash handler that forwards to the previous default handler after filtering one known crash,
 * then creates the VPN manager and loads cached servers. startPing and startCacheRefresh hand work
 * to the shared TaskExecutor only while the VPN is connected. handleActivityStart records the
 * first start time and reads ad timing config for non-VIP users who accepted GDPR. onTerminate
 * clears shared registries and shuts down the executor.
 */
package com.lordazo.xturbovpn.securevpn.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.cache.ping.CacheRefreshThread;
import app.cache.ping.PingThread;
import app.cache.ping.TaskExecutor;
import app.galnobex.AppPrefs;
import app.galnobex.ConnectionStats;
import app.galnobex.DeviceInfo;
import app.core.AppBase;
import app.core.ItemRegistry;
import app.support.AppUtils;
import app.support.SettingsStore;
import vpn.connect.VpnManager;
import app.config.AppConfig;

import org.json.JSONObject;

public class MainApp extends AppBase {

    /**
     * Both static references are assigned the same object in onCreate and are null before it runs.
     */
    public static MainApp appInstance;
    public static MainApp instance;
    /**
     * Holds the handler that was the default before onCreate replaced it, so uncaughtHandler can
     * pass non-filtered crashes on.
     */
    public static Thread.UncaughtExceptionHandler defaultUncaughtHandler;
    public static Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            String detail = null;
            // Only the top stack frame is inspected; with an empty trace detail stays null and
            // nothing is swallowed.
            if (throwable != null && throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
                detail = throwable.getStackTrace()[0].toString();
            }

            // Swallow the known Play Services "Results have already been set" crash
            if (!TextUtils.isEmpty(detail) && detail.contains("com.google.android.gms")) {
                String msg = throwable.getMessage();
                if (msg != null && msg.contains("Results have already been set")) {
                    return;
                }
            }
            // With no previous default handler the throwable is not passed anywhere.
            if (defaultUncaughtHandler != null) {
                defaultUncaughtHandler.uncaughtException(thread, throwable);
            }
        }
    };
    /**
     * Epoch milliseconds of the first handled activity start; 0 means not yet recorded and
     * onCreate resets it to 0.
     */
    public long startTime;

    @SuppressLint("HandlerLeak")
    public MainApp() {
        // The handler is not kept, so nothing posts messages to it
        new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Messages without a live Activity in obj are dropped; what 0 starts a ping and
                // what 1 a cache refresh.
                if (msg.obj == null || !(msg.obj instanceof Activity)) {
                    return;
                }
                final Activity activity = (Activity) msg.obj;
                if (activity.isFinishing()) {
                    return;
                }
                boolean serviceConnected = false;
                if (VpnManager.getInstance() != null && VpnManager.getInstance().isConnected()) {
                    serviceConnected = true;
                }
                try {
                    switch (msg.what) {
                        case 0:
                            startPing();
                            break;
                        case 1:
                            startCacheRefresh(activity.getApplicationContext());
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };
    }

    /**
     * Does nothing unless the VPN is connected and the network check passes.
     */
    public void startCacheRefresh(Context context) {
        VpnManager vpnManager = VpnManager.getInstance();
        if (vpnManager != null && vpnManager.isConnected() && AppUtils.isNetworkConnectedSafe(context)) {
            TaskExecutor.getInstance().execute(new CacheRefreshThread(context));
        }
    }

    public void startPing() {
        VpnManager vpnManager = VpnManager.getInstance();
        // Example: connected, select mode 0, current server config with pingDelay -1 submits a
        // PingThread; a pingDelay of 0 or more skips it.
        if (vpnManager != null && vpnManager.isConnected() && vpnManager.getSelectMode() == 0 && vpnManager.getCurrentServer() != null
                && vpnManager.getCurrentServer().config != null && vpnManager.getCurrentServer().config.pingDelay < 0) {
            TaskExecutor.getInstance().execute(new PingThread(vpnManager.getCurrentServer().config.isVip));
        }
    }

    public final void handleActivityStart(Activity activity) {
        // VIP users return before startTime is recorded or any dialog is dismissed.
        if (DeviceInfo.isVip(activity)) {
            return;
        }

        try {
            // Only the first call sets the time; later starts keep the original value.
            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
            // Failures here are swallowed so the GDPR check below still runs.
            AppPrefs.dismissDialog(activity, null);
        } catch (Exception ignored) {
        }

        if (!AppPrefs.isGdprAccepted(activity)) {
            return;
        }

        if (VpnManager.getInstance() != null && VpnManager.getInstance().isConnected()) {
            loadBackSwitchTime();
        }
    }

    public final void loadBackSwitchTime() {
        JSONObject object = AppConfig.getInstance().getConfig();
        if (object == null) {
            return;
        }
        object = object.optJSONObject("full_ad");
        if (object == null) {
            return;
        }
        // A missing back_switch_time key yields 60.
        int sec = object.optInt("back_switch_time", 60);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        startTime = 0L;

        instance = this;
        SettingsStore.getInstance(this);
        // The previous handler must be captured before replacing it, otherwise uncaughtHandler
        // would forward to itself and recurse.
        defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);

        // Other methods null-check getInstance, so the manager is created here before cached
        // servers are loaded into it.
        VpnManager vpn = VpnManager.createInstance(this);
        vpn.loadCachedServers();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        ItemRegistry.getInstance().reset();
        ConnectionStats.getInstance().clearPending();
        TaskExecutor.getInstance().shutdown();
    }
}
