/*
 * Loads and shows a splash app-open ad through static state that any caller can reach through
 * showAd. The constructor stores the app and the starting activity in static fields and registers
 * for activity and process lifecycle events. Later foreground starts then call showAd with the
 * most recently started or resumed activity, until splashShown is true. showAd either shows a
 * valid ad with SplashFullScreenCallback or starts one load, guarded by isLoading, whose result
 * goes to SplashAdLoadCallback. Pausing an activity cancels any pending timeoutRunnable on
 * handler.
 */
package com.lordazo.xturbovpn.securevpn.Ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import ads.loader.SplashAdLoadCallback;
import ads.loader.SplashFullScreenCallback;
import app.support.SettingsStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lordazo.xturbovpn.securevpn.app.MainApp;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class SplashOpenAds implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public static AppOpenAd appOpenAd = null;
    public static long loadTime;
    public static MainApp mainApp;
    public static boolean isShowingAd = false;
    public static Activity currentActivity = null;
    /**
     * Set when showAd starts a load, so further calls don't start another request while it stays
     * true.
     */
    public static boolean isLoading = false;
    public static boolean loadFailed = false;
    public static boolean splashShown = false;
    public static boolean isPaused;
    /**
     * Reassigned in the constructor, onActivityCreated and onMoveToForeground, so it refers to the
     * latest instance that handled one of those events.
     */
    public static SplashOpenAds instance;
    public static boolean adsDisabled = false;
    public Runnable timeoutRunnable;
    public Handler handler = null;


    public SplashOpenAds(MainApp application, Activity currentActivity) {
        instance = this;
        this.currentActivity = currentActivity;
        this.mainApp = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    // a loaded ad stays usable for four hours
    public static boolean isAdAvailable() {
        return appOpenAd != null && (new Date()).getTime() - loadTime < 14400000L;
    }



    /**
     * With no valid ad, this only starts a load and returns; showing happens on a later call, such
     * as the next onMoveToForeground.
     */
    public static void showAd(final Activity activity) {

        if (adsDisabled) {

            return;
        }
        if (!isAdAvailable()) {

            if (!isLoading && !isAdAvailable()) {
                isLoading = true;
                // Uses an AdManagerAdRequest and the splashAppOpenAdUnit, unlike the plain
                // AdRequest in AppOpenAds.
                AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
                AppOpenAd.load(mainApp, SettingsStore.splashAppOpenAdUnit, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new SplashAdLoadCallback());
            }
            return;
        }

        // The full-screen callback is bound to the same activity the ad is shown in.
        appOpenAd.setFullScreenContentCallback(new SplashFullScreenCallback(activity));
        appOpenAd.show(activity);
    }




    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        instance = this;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        isPaused = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        // Stops a pending timeout from firing while the activity is paused; nothing happens if
        // either field is still null.
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Once splashShown is true, foreground starts no longer show or load the splash ad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        instance = this;
        if (!splashShown) {

            showAd(currentActivity);
        }
    }
}
