// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: the one size the app uses
// (300x250 in the SDK); the stand-in never lays out an ad, so it carries nothing.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
