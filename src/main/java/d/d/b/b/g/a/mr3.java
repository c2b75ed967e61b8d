/*
 * v7 callback whose zza only casts its payload to xr3; the constructor ignores both arguments.
 */
package d.d.b.b.g.a;

public final class mr3 implements v7 {
    @Override
    public final void zza(Object payload) {
        xr3 event = (xr3) payload;
    }

    public mr3(wr3 target, ho3 observer) { }
}
