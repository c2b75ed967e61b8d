/*
 * Subclass of gp1 whose only member passes a capacity to gp1's constructor.
 */
package d.d.b.b.g.a;

public final class mr1 extends gp1 {
    public mr1(int capacity) {
        super(capacity);
    }
}
