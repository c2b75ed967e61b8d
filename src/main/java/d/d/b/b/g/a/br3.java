/*
 * Event callback whose constructor and zza ignore their arguments and keep no state.
 */
package d.d.b.b.g.a;

public final class br3 implements v7 {

    public br3(wr3 owner, yo3 event) {
    }

    @Override
    public final void zza(Object obj) {
    }
}
