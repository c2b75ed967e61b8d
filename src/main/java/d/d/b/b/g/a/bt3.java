/*
 * Holds an int that is always 0 and a float that is always 0f. Any two instances of this class
 * compare equal, and every instance has the same hashCode.
 */
package d.d.b.b.g.a;

public final class bt3 {
  public final int a;
  public final float b;


  public bt3() {
    this.a = 0;
    this.b = 0f;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    return Float.compare(0f, 0f) == 0;
  }

  @Override
  public final int hashCode() {
    return 16337 + Float.floatToIntBits(0f);
  }

}
