/*
 * Holds two values as a map entry: first key, second value.
 */
package ObroRex;

import java.util.AbstractMap;

/**
 * Two values held together.
 */
class Pair extends AbstractMap.SimpleEntry<Object, Object> {
  public Pair(Object first, Object second) {
    super(first, second);
  }
}
