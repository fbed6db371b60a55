package ObroRex;

import java.util.ArrayList;

/**
 * A runtime list of values kept under a key, with room for capacity values; a list that does not
 * grow takes no more.
 */
public class ArrayValueList extends ValueList {
  private final int capacity;
  private final boolean growable;
  private final Key key;

  public ArrayValueList(int capacity, boolean growable, Key key) {
    super(new FilterNode[0]);
    ((ArrayList<Object>) values).ensureCapacity(capacity);
    this.capacity = capacity;
    this.growable = growable;
    this.key = key;
  }

  public Key getKey() {
    return key;
  }

  @Override
  public void add(Object value) {
    if (!growable && values.size() >= capacity) {
      throw new IllegalStateException("The list holds at most " + capacity + " values.");
    }
    super.add(value);
  }
}
