/*
 * Forwards all four constructor arguments to sr2 and adds the RandomAccess marker, so generic list
 * code may use indexed access.
 */
package d.d.b.b.g.a;

import java.util.List;
import java.util.RandomAccess;

public final class mr2 extends sr2 implements RandomAccess {
    public mr2(tr2 parent, Object view, List list, qr2 observer) {
        super(parent, view, list, observer);
    }
}
