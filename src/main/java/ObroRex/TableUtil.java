package ObroRex;

import java.util.Hashtable;

/**
 * Hashtable helpers; numeric keys are boxed, so they match the same number removed directly.
 */
public class TableUtil {
  public static void put(Hashtable table, Object key, Object value) {
    // Hashtable throws NullPointerException on a null key or value, so callers must filter nulls
    // first.
    table.put(key, value);
  }

  public static Object get(Hashtable table, Object key) {
    return table.get(key);
  }

  /** A snapshot of the keys. */
  public static KeyIterator keys(Hashtable table) {
    return new KeyIterator(table.keySet());
  }
}
