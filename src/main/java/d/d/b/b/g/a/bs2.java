/*
 * Accessor that reads element i of the f array in the given hs2.
 */
package d.d.b.b.g.a;

public final class bs2 extends ds2 {

  public final hs2 g;

  public bs2(hs2 sourceArray) {
    super(sourceArray);
    this.g = sourceArray;
  }

  @Override
  public final Object a(int i) {
    return g.f[i];
  }
}
