// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: every load of the
// stand-in SDK ends with one of these, code 3 ("no fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
