/*
 * Sets up app-wide state at startup: it installs a crash filter, initialises SignalHelper and the
 * shared image loader, and counts started activities. onCreate saves the existing default
 * exception handler, installs crashHandler, resets the counters, runs initSignal and then
 * registers this object for activity lifecycle callbacks. When the count is zero and a
 * MainActivity starts after the first start, control passes to MainApp.handleActivityStart, so the
 * subclass must be MainApp for that cast to succeed.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.signallab.lib.SignalHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public abstract class AppBase extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Goes up on each activity start and down on each stop, so zero means no activity of the app
     * is started.
     */
    public int startedActivities;
    /**
     * Stays true from onCreate until the first activity start, so that first launch is not handled
     * as a return to the app.
     */
    public boolean firstStart;

    /**
     * Holds the handler that was in place before onCreate; crashHandler forwards to it, and when
     * it is null a forwarded error goes no further.
     */
    public static Thread.UncaughtExceptionHandler defaultHandler;

    // Swallows a known Google Play services crash, forwards everything else
    public static Thread.UncaughtExceptionHandler crashHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    String stackTrace = null;
                    if (throwable != null) {
                        StackTraceElement[] stacks = throwable.getStackTrace();
                        if (stacks != null && stacks.length > 0)
                            stackTrace = throwable.getStackTrace()[0].toString();
                    }

                    // Both parts must match. For example, a top frame in a com.google.android.gms
                    // class and a message containing that phrase end here, and the error is not
                    // forwarded. Only frame 0 is checked.
                    if (!TextUtils.isEmpty(stackTrace)
                            && stackTrace.contains("com.google.android.gms")
                            && throwable.getMessage() != null
                            && throwable.getMessage().contains("Results have already been set")) {
                        return;
                    }

                    if (defaultHandler != null)
                        defaultHandler.uncaughtException(thread, throwable);
                }
            };

    public final void initSignal() {

        SignalHelper.init(this);
        initImageLoader();
    }

    @Override
    public void attachBaseContext(Context base) {
        // super runs first so the base context exists before MultiDex.install. Any exception from
        // the install is ignored and startup goes on.
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Exception e) {

        }
    }

    public final void initImageLoader() {

        DisplayImageOptions options;
        // If building the disk-caching options throws, the fallback options cache in memory only.
        try {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            options = optionsBuilder.build();
        } catch (Exception ex) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            options = optionsBuilder.build();
        }

        ImageLoader imageLoader=ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        configBuilder.diskCacheSize(10 * 1024 * 1024); // 10 MiB
        configBuilder.defaultDisplayImageOptions(options);

        imageLoader.init(configBuilder.build());

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: on first launch the count is 0 and firstStart is true, so nothing is handled.
        // After every activity stops the count is back at 0, and the next MainActivity start calls
        // handleActivityStart.
        if (startedActivities == 0 && !firstStart && activity instanceof MainActivity) {

            ((MainApp) this).handleActivityStart(activity);
        }
        startedActivities++;
        firstStart = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The old handler is read before the swap. Reading it afterwards would store crashHandler
        // itself, and forwarding would then call itself without end.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        startedActivities = 0;
        firstStart = true;

        initSignal();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
