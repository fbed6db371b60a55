package ObroRex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Rows kept in the order of their keys; rows with equal keys stay in the order they came.
 */
class KeyedRowBuffer<K extends KeyValue, V> {
  private final TreeMap<K, List<V>> rows;

  KeyedRowBuffer(EvaluationContext context) {
    // Keys that compare as 0 share one list even when they are different objects.
    this.rows = new TreeMap<K, List<V>>((a, b) -> a.compare(b, context));
  }

  void put(K key, V row) {
    // Equal keys append to the same list, keeping the order the rows arrived in.
    rows.computeIfAbsent(key, k -> new ArrayList<V>()).add(row);
  }

  Collection<V> values() {
    // This returns a new flat list in key order. Changing it does not change the buffer.
    List<V> all = new ArrayList<V>();
    for (List<V> l : rows.values())
      all.addAll(l);
    return all;
  }

  void clear() {
    rows.clear();
  }
}
