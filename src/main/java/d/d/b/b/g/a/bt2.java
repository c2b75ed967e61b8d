/*
 * Base holder for a map from keys to value collections, backed by a new hs2.
 */
package d.d.b.b.g.a;

import java.util.Collection;
import java.util.Map;

public class bt2<K, V> {
  public final Map<K, Collection<V>> a;
  public bt2() {
    a = new hs2<>();
  }
}
