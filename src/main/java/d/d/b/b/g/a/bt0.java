/*
 * Provider whose zzb returns a new nb0 on every call.
 */
package d.d.b.b.g.a;

public final class bt0 implements jd3 {
  @Override
  public final Object zzb() { return new nb0(); }
}
