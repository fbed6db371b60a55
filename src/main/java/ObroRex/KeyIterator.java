package ObroRex;

import java.util.Collection;
import java.util.Iterator;

/**
 * A snapshot of keys walked as an Iterator.
 */
public class KeyIterator extends KeyEnumeration<Object> implements Iterator<Object> {
  public KeyIterator(Collection<Object> keys) {
    super(keys);
  }

  public boolean hasNext() {
    return hasMoreElements();
  }

  /**
   * next and nextElement share one position. Mixing them advances the same position.
   */
  public Object next() {
    return nextElement();
  }
}
