// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback: the
// callbacks the app overrides, all no-ops here. The stand-in never shows an ad, so none is called.
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
