package ObroRex;

import java.util.HashMap;

/**
 * Lists of values by key; the item type its maker gives is not kept, as nothing reads it.
 */
public class ListMap extends HashMap<Key, ValueList> {
  /**
   * The item type is ignored. Keys compare by value.
   */
  public ListMap(TypeDescriptor itemType) {
  }
}
