package ads.loader;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import app.support.SettingsStore;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Moves from the splash activity to MainActivity once the app-open ad is dismissed or cannot be
 * shown.
 */
public class SplashFullScreenCallback extends FullScreenContentCallback {
    public final Activity activity;

    public SplashFullScreenCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        SplashOpenAds.appOpenAd = null;
        SettingsStore.splashAdShown = true;
        // Defers the launch by 50 ms after dismissal instead of starting MainActivity inside the
        // callback. Unlike the failure path, it does not check isPaused or splashShown, so it
        // always navigates.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        SplashOpenAds.splashShown = true;
                        LunchActivity.mainLaunched = true;
                        SplashFullScreenCallback.this.activity.startActivity(new Intent(SplashFullScreenCallback.this.activity, MainActivity.class));
                        SplashFullScreenCallback.this.activity.finish();
                    }
                },
                50);
        // Set the ad reference to null so you don't show the ad a second time.
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show
        // Set the ad reference to null so you don't show the ad.
        SplashOpenAds.appOpenAd = null;
        // Resets adsDisabled, which onAdShowedFullScreenContent sets while the ad is on screen.
        SplashOpenAds.adsDisabled = false;

        // If the activity is paused, nothing navigates here, and the user stays on the splash.
        if (!SplashOpenAds.isPaused) {
            if (!SplashOpenAds.splashShown) {
                SplashOpenAds.splashShown = true;
                LunchActivity.mainLaunched = true;
                this.activity.startActivity(new Intent(this.activity, MainActivity.class));
                this.activity.finish();
            }
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown
        SplashOpenAds.adsDisabled = true;
        SettingsStore.splashAdShown = true;

        // Preloads an interstitial while the app-open ad is showing, unless interstitialRequested is already
        // set.
        if (!SettingsStore.interstitialRequested) {
            InterstitialManager.load(activity);
        }
    }
}
