/*
 * Full-screen callback for ads loaded by InterstitialManager that updates its static state. A show
 * sets hasShown, raises showCount toward maxShows and starts the next load. Dismissal sets
 * cooldownActive and starts an AdCooldownTimer for cooldownMs. A click sets adClicked; when
 * stopInterAfterFirstClick is "yes", this blocks all later shows.
 */
package ads.loader;

import androidx.annotation.NonNull;

import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class ManagerCallback extends FullScreenContentCallback {

    public final InterstitialManager.ManagerActivityHolder activityHolder;

    public ManagerCallback(InterstitialManager.ManagerActivityHolder activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        InterstitialManager.adClicked = true;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenAds.isShowingAd = false;
        InterstitialManager.cooldownActive = true;
        (new AdCooldownTimer(InterstitialManager.cooldownMs, 1000L)).start();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        InterstitialManager.interstitialAd = null;
        InterstitialManager.loadFailed = true;
    }

    @Override
    public void onAdShowedFullScreenContent() {

        InterstitialManager.hasShown = true;
        // With maxShows 3, the third show brings this to 3, so the load just below returns without
        // a request and shouldShow returns false from then on.
        InterstitialManager.showCount++;

        AppOpenAds.isShowingAd = true;
        InterstitialManager.load(activityHolder.activity);
    }
}
