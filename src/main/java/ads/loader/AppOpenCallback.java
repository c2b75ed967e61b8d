/*
 * Keeps the static state in AppOpenAds in step with an app-open ad: isShowingAd goes true when the
 * ad shows, and on dismissal the used ad is dropped and a new one is requested.
 */
package ads.loader;

import androidx.annotation.NonNull;

import com.lordazo.xturbovpn.securevpn.Ads.AppOpenAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenCallback extends FullScreenContentCallback {

    public final AppOpenAds appOpenAds;

    public AppOpenCallback(AppOpenAds appOpenAds) {
        this.appOpenAds = appOpenAds;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The static ad is cleared before loadAd so the next load can replace it; a failed show
        // changes no state at all.
        AppOpenAds.appOpenAd = null;
        AppOpenAds.isShowingAd = false;
        appOpenAds.loadAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenAds.isShowingAd = true;
    }
}
