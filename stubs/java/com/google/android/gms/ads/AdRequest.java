// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the SDK is not on Maven
// Central): only the builder the app calls; the request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
