/*
 * Keeps keys and values in two parallel lists, ordered by SortKey.compareWith under the execution
 * context. put inserts both at one binary-searched index, so position i of keys() always pairs
 * with position i of values().
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A SortedIndex over sort keys: each entry goes after the entries whose keys do not sort after its
 * own.
 */
public class TreeIndex<K, V> implements SortedIndex<K, V> {
  private final ExecutionContext context;
  private final List<K> keys = new ArrayList<K>();
  private final List<V> values = new ArrayList<V>();

  public TreeIndex(ExecutionContext context) {
    this.context = context;
  }

  @Override
  public void put(K key, V value) {
    int low = 0;
    int high = keys.size();
    // An equal key moves low past itself, so equal keys keep their insertion order: with keys 1,
    // 3, 3, 5, a new 3 lands at index 3.
    while (low < high) {
      int mid = (low + high) >>> 1;
      if (((SortKey) keys.get(mid)).compareWith((SortKey) key, context) <= 0)
        low = mid + 1;
      else
        high = mid;
    }
    keys.add(low, key);
    values.add(low, value);
  }

  @Override
  public Collection<K> keys() {
    return keys;
  }

  @Override
  public Collection<V> values() {
    return values;
  }

  @Override
  public void clear() {
    keys.clear();
    values.clear();
  }
}
