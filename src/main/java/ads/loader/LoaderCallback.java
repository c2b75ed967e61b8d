/*
 * Full-screen callback for backup interstitials from InterstitialLoader. A show sets
 * InterstitialManager.hasShown, which ends its first-show phase, and loads the next backup ad.
 * Dismissal starts the shared cooldown. A failed show clears the ad and sets loadFailed so the
 * next show call reloads. Unlike ManagerCallback, it does not raise showCount or record clicks.
 */
package ads.loader;

import androidx.annotation.NonNull;

import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class LoaderCallback extends FullScreenContentCallback {

    public final InterstitialLoader.LoaderActivityHolder activityHolder;

    public LoaderCallback(InterstitialLoader.LoaderActivityHolder activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenAds.isShowingAd = false;
        InterstitialManager.cooldownActive = true;
        (new AdCooldownTimer(InterstitialManager.cooldownMs, 1000L)).start();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        InterstitialLoader.interstitialAd = null;
        InterstitialLoader.loadFailed = true;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        InterstitialManager.hasShown = true;
        AppOpenAds.isShowingAd = true;
        InterstitialLoader.load(activityHolder.activity);
    }
}
