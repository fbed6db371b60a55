/*
 * Map-like contract: put and get by key, list values and keys, and clear.
 */
package ObroRex;

import java.util.Collection;

interface KeyedStore<K,V>
{
    V put(K key, V value);

    V get(Object key);

    Collection<V> values();

    Collection<K> keys();

    void clear();
}
