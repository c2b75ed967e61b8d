/*
 * Factory that builds a new au1 from five providers on each zzb call.
 */
package d.d.b.b.g.a;

import android.content.Context;

import com.google.android.gms.ads.internal.util.zzg;

public final class bu1 implements jd3<au1> {
  public final td3<Context> a;
  public final td3<m11> b;
  public final td3<tt1> c;
  public final td3<pt1> d;
  public final td3<zzg> e;


  public bu1(td3<Context> applicationContextProvider,
      td3<m11> nonAgonSource,
      td3<tt1> sdkProcessPackageInfoGetter,
      td3<pt1> sessionContext,
      td3<zzg> moduleSupport) {
    a = applicationContextProvider;
    b = nonAgonSource;
    c = sdkProcessPackageInfoGetter;
    d = sessionContext;
    e = moduleSupport;
  }

  @Override
  public final au1 zzb() {
    // The casts require a, b, d and e to be yh2, n11, qt1 and xh2 instances, otherwise zzb throws
    // ClassCastException. a is read through yh2.a(), not zzb.
    return new au1(
        ((yh2) a).a(),
        ((n11) b).zzb(),
        c.zzb(),
        ((qt1) d).zzb(),
        ((xh2) e).zzb());
  }

}
