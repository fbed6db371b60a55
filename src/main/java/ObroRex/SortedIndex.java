package ObroRex;

import java.util.Collection;

/**
 * Values sorted by their keys; equal keys keep the order they were put in. keys() and values() are
 * of one length and in step: the i-th key is the i-th value's.
 */
public interface SortedIndex<K, V> {
  /**
   * A second value under an equal key is kept, not replaced, and goes after the first.
   */
  void put(K key, V value);

  Collection<K> keys();

  Collection<V> values();

  void clear();
}
