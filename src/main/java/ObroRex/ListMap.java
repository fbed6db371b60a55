package ObroRex;

import java.util.HashMap;

/**
 * Lists of values by key, whose items are of one type.
 */
public class ListMap extends HashMap<Key, ValueList> {
  private final TypeDescriptor itemType;

  public ListMap(TypeDescriptor itemType) {
    this.itemType = itemType;
  }

  public TypeDescriptor getItemType() {
    return itemType;
  }
}
