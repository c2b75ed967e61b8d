/*
 * Keeps a backup interstitial from interstitialAdUnitExtra in static fields. InterstitialManager
 * calls load after its first failed load, and calls show when its own ad is null. Each loaded ad
 * gets a LoaderCallback, which loads the next backup ad after a show and starts the shared
 * cooldown on dismissal.
 */
package ads.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.support.SettingsStore;

import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds one interstitial loaded from interstitialAdUnitExtra; InterstitialManager uses it when its own
 * ad is missing.
 */
public class InterstitialLoader {

    public static InterstitialAd interstitialAd = null;

    /**
     * Set after a failed load and also by LoaderCallback after a failed show; show reloads only
     * while it is true.
     */
    public static boolean loadFailed = false;


    public static void load(final Activity activity) {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, SettingsStore.interstitialAdUnitExtra, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
                loadFailed = true;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                loadFailed = false;
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new LoaderCallback(new LoaderActivityHolder(activity)));
            }
        });
    }

    public static void show(Activity activity) {

        if (interstitialAd != null) {
            interstitialAd.show(activity);
            AppOpenAds.isShowingAd = true;
        } else if (InterstitialManager.isNetworkAvailable(activity)) {
            if (loadFailed) {
                load(activity);
            }
        }
    }

    /**
     * Wraps the activity given to load so that LoaderCallback can start the next load from it
     * after a show.
     */
    public static class LoaderActivityHolder {

        public final Activity activity;

        public LoaderActivityHolder(Activity activity) {
            this.activity = activity;
        }
    }
}
