/*
 * Gates interstitial display on static counters shared with ManagerCallback, LoaderCallback and
 * AdCooldownTimer. load fetches an ad and attaches a ManagerCallback; when that ad shows, the
 * callback sets hasShown, raises showCount and starts the next load. Before hasShown is set, show
 * displays any ready ad at once. After that, each call raises requestCount and shouldShow decides.
 * When no ad is ready, show falls back to InterstitialLoader and retries load when online and the
 * last load failed.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import app.support.SettingsStore;

import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Decides when interstitials from interstitialAdUnit are shown: the first one whenever it is
 * ready, later ones by request count, cooldown and a show limit.
 */
public class InterstitialManager {

    public static boolean loadFailed = false;
    public static InterstitialAd interstitialAd;
    /**
     * Cap on shows counted by ManagerCallback; load and shouldShow compare it with showCount by
     * equality.
     */
    public static int maxShows = 3;
    public static int showCount = 0;
    public static int requestCount = 0;
    /**
     * requestCount must exceed this value. With 1, after the first show, the first call counts to
     * 1 (no show), the second counts to 2 and shows, and the count goes back to 0.
     */
    public static int minRequests = 1;
    /**
     * Only ever set, never cleared, so the backup InterstitialLoader.load is started from a failed
     * load at most once.
     */
    public static boolean retryScheduled = false;
    public static boolean adClicked = false;
    public static boolean hasShown = false;
    public static boolean cooldownActive = false;
    /**
     * Cooldown length in milliseconds, passed to AdCooldownTimer by both callbacks on dismissal.
     */
    public static int cooldownMs = 10000;

    /**
     * True only outside a cooldown, once more than minRequests calls have built up and showCount
     * is not maxShows. A true result resets requestCount. Calls made during a cooldown keep
     * counting, so the first call after the cooldown can show right away.
     */
    public static boolean shouldShow() {
        if (cooldownActive) {
            return false;
        }

        if (requestCount > minRequests && showCount != maxShows) {
            requestCount = 0;
            return true;
        } else {
            return false;
        }
    }

    public static void load(final Activity activity) {

        // Set before the cap check, so the request is recorded even when no load follows.
        SettingsStore.interstitialRequested = true;

        // No more loads once showCount reaches maxShows.
        if (showCount == maxShows) return;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, SettingsStore.interstitialAdUnit, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
                loadFailed = true;

                if (!retryScheduled) {
                    retryScheduled = true;
                    InterstitialLoader.load(activity);
                }
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                loadFailed = false;
                interstitialAd = ad;
                // ManagerCallback keeps the activity so its show handler can call load again.
                interstitialAd.setFullScreenContentCallback(new ManagerCallback(new ManagerActivityHolder(activity)));
            }
        });

    }

    public static void show(Activity activity) {

        // Once stopInterAfterFirstClick is "yes" and an ad has been clicked, nothing more is shown.
        if (!SettingsStore.stopInterAfterFirstClick.matches("yes")
                || !adClicked) {
            // First phase: no request counting applies, so a ready ad shows at once; otherwise the
            // backup is tried.
            if (!hasShown) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                    AppOpenAds.isShowingAd = true;
                } else {
                    // LoaderCallback also sets hasShown, so a backup ad that shows ends the first
                    // phase as well.
                    InterstitialLoader.show(activity);

                    if (isNetworkAvailable(activity)) {
                        if (loadFailed) {
                            load(activity);
                        }
                    }
                }
            } else {
                // Counts every call in the later phase, whether or not an ad is shown.
                requestCount++;
                if (interstitialAd != null) {

                    if (shouldShow()) {
                        interstitialAd.show(activity);
                        AppOpenAds.isShowingAd = true;
                    }

                } else {

                    // shouldShow runs before the backup show, so a true result resets requestCount
                    // even when InterstitialLoader has no ad to show.
                    if (shouldShow()) {
                        InterstitialLoader.show(activity);
                    }

                    if (isNetworkAvailable(activity)) {
                        if (loadFailed) {
                            load(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when no network is active or the active one is not connected.
     */
    public static boolean isNetworkAvailable(Activity activity) {

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static class ManagerActivityHolder {

        public final Activity activity;

        public ManagerActivityHolder(Activity activity) {
            this.activity = activity;
        }
    }
}
