/*
 * Keeps one app-open ad loaded and shows it each time the whole app returns to the foreground. The
 * constructor registers this object for per-activity callbacks and for process lifecycle events.
 * The activity callbacks keep currentActivity up to date, and the process ON_START handler uses it
 * as the host for show. loadAd stores a loaded ad in the static appOpenAd together with its load
 * time, and isAdAvailable accepts it only while it is non-null and younger than the four-hour
 * limit. On each foreground start, either an available ad is shown or a fresh load is requested.
 */
package com.lordazo.xturbovpn.securevpn.Ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ads.loader.AppOpenCallback;
import app.support.SettingsStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenAds implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so one loaded ad is shared by all AppOpenAds instances.
     */
    public static AppOpenAd appOpenAd = null;
    /**
     * Milliseconds since the epoch when appOpenAd was last set; it stays 0 until the first
     * successful load.
     */
    public long loadTime = 0L;
    public Application myApplication;
    public static boolean isShowingAd = false;
    public Activity currentActivity = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AppOpenAds(Application application) {
        this.myApplication = application;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Skips the request while a still-valid ad is held; a failed load leaves appOpenAd and
     * loadTime as they were.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(myApplication,  SettingsStore.appOpenAdUnit, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    // a loaded ad stays usable for four hours
    public boolean isAdAvailable() {
        // 14400000 ms is 4 × 60 × 60 × 1000, so an ad loaded at time t is usable until t +
        // 14400000, after which onStart requests a new one.
        return appOpenAd != null && (new Date()).getTime() - loadTime < 14400000L;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Fires when the app as a whole comes to the foreground, not on every activity switch; if an
     * ad is already showing or none is valid, it loads one for a later start instead of showing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!isShowingAd && isAdAvailable()) {
            appOpenAd.setFullScreenContentCallback(new AppOpenCallback(this));
            appOpenAd.show(currentActivity);
        } else {
            loadAd();
        }
    }
}
