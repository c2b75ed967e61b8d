/*
 * Factory that builds a new at1 on each zzb call. It reads the String and cl2 providers at that
 * moment.
 */
package d.d.b.b.g.a;

public final class bt1 implements jd3 {

  public final td3<String> a;
  public final td3<cl2> b;

  @Override
  public final Object zzb() {
    return
        new at1(
            a.zzb(),
            b.zzb());
  }

  public bt1(
      td3<String> keyProvider,
      td3<cl2> sourceProvider) {
    a = keyProvider;
    b = sourceProvider;
  }

}
