// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus:
// used by the app as a type only.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
