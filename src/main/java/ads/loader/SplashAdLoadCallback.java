package ads.loader;

import android.content.Intent;
import android.os.Handler;

import app.support.SettingsStore;

import com.lordazo.xturbovpn.securevpn.Ads.SplashOpenAds;
import com.lordazo.xturbovpn.securevpn.activity.LunchActivity;
import com.lordazo.xturbovpn.securevpn.activity.MainActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Handles the result of the splash app-open ad request and moves on to MainActivity when the ad
 * fails and nothing else has done so.
 */
public class SplashAdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    @Override
    public void onAdFailedToLoad(LoadAdError loadError) {

        // loadFailed stays true after a failure but is cleared on success.
        SplashOpenAds.isLoading = false;
        SplashOpenAds.loadFailed = true;

        // A new Handler replaces the previous one, so a runnable posted earlier on the old handler
        // can no longer be removed through the instance.
        SplashOpenAds.instance.handler = new Handler();
        SplashOpenAds.instance.timeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // The fallback navigates only when online splash, the launch flag and
                // updateNow are not "yes" and the activity is still in front; otherwise it
                // does nothing and the user stays on the splash.
                if (!SettingsStore.onlineSplashAppOpen.matches("yes")) {

                    if (!SplashOpenAds.splashShown) {
                        if (!SettingsStore.updateNow.matches("yes")) {

                            if (SplashOpenAds.currentActivity != null) {
                                if (!SplashOpenAds.isPaused) {
                                    SplashOpenAds.splashShown = true;
                                    LunchActivity.mainLaunched = true;
                                    SplashOpenAds.currentActivity.startActivity(new Intent(SplashOpenAds.currentActivity, MainActivity.class));
                                    SplashOpenAds.currentActivity.finish();
                                }
                            }
                        }
                    }
                }
            }
        };
        // Waits 3.5 seconds after a failure before falling back to MainActivity.
        SplashOpenAds.instance.handler.postDelayed(SplashOpenAds.instance.timeoutRunnable, 3500L);
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        // Called when an app open ad has loaded


        SplashOpenAds.appOpenAd = ad;
        SplashOpenAds.isLoading = false;
        SplashOpenAds.loadFailed = false;
        // Records the load time in epoch milliseconds.
        SplashOpenAds.loadTime = new Date().getTime();

        // Same gating as the failure fallback; if any check fails the ad stays cached in appOpenAd
        // for later use.
        if (!SettingsStore.onlineSplashAppOpen.matches("yes")) {
            if (!SplashOpenAds.splashShown) {
                if (!SettingsStore.updateNow.matches("yes")) {

                    // Proceed only if currentActivity is still in the foreground
                    if (SplashOpenAds.currentActivity != null) {
                        if (!SplashOpenAds.isPaused) {
                            // Now it's safe to show the ad
                            SplashOpenAds.showAd(SplashOpenAds.currentActivity);
                        }
                    }
                }
            }
        }
    }
}
