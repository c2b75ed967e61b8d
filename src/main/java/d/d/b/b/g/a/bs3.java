package d.d.b.b.g.a;

public final class bs3 {
  public static final int[] a = {
    2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048
  };

  // fixed four-byte prefix followed by i as a 24-bit big-endian value
  public static void a(int i, n8 buffer) {
    // Size 7 matches the bytes written. Bits of i above 24 are cut, so 0x1234567 gives 23 45 67.
    buffer.i(7);
    byte[] array = buffer.a_5;
    array[0] = -84;
    array[1] = 0x40;
    array[2] = -1;
    array[3] = -1;
    array[4] = (byte) ((i >> 16) & 0xff);
    array[5] = (byte) ((i >> 8) & 0xff);
    array[6] = (byte) (i & 0xff);

  }
}
