/*
 * InitializationStatus whose map holds a single entry: the MobileAds class name mapped to a new
 * cu. A fresh map is built on every call.
 */
package d.d.b.b.g.a;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.HashMap;
import java.util.Map;

public final class bu implements InitializationStatus {

  public final fu a;

  public bu(fu statusSource) {
    a = statusSource;
  }

  @Override
  public final Map getAdapterStatusMap() {
    HashMap adapterStatusMap = new HashMap<>();
    adapterStatusMap.put("com.google.android.gms.ads.MobileAds", new cu());
    return adapterStatusMap;
  }

}
