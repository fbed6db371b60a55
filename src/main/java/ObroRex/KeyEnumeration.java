package ObroRex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A snapshot of keys that is both an Enumeration and an Iterable, so its source may change while
 * it is walked.
 */
public class KeyEnumeration<K> implements Enumeration<K>, Iterable<K> {
  private final ArrayList<K> keys;
  private int next;

  public KeyEnumeration(Collection<K> keys) {
    // The copy is taken now, so later changes to the source are not seen.
    this.keys = new ArrayList<K>(keys);
  }

  public boolean hasMoreElements() {
    return next < keys.size();
  }

  public K nextElement() {
    // Past the end, this throws IndexOutOfBoundsException.
    return keys.get(next++);
  }

  public Iterator<K> iterator() {
    // Each iterator starts from the first key, whatever the enumeration has already read.
    return keys.iterator();
  }
}
