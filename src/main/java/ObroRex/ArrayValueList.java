package ObroRex;

import java.util.ArrayList;

/**
 * A runtime list of values, with room for capacity values; a list that does not grow takes no
 * more. The key it is kept under is its maker's map key; the list does not keep it.
 */
public class ArrayValueList extends ValueList {
  private final int capacity;
  private final boolean growable;

  public ArrayValueList(int capacity, boolean growable, Key key) {
    super(new FilterNode[0]);
    ((ArrayList<Object>) values).ensureCapacity(capacity);
    this.capacity = capacity;
    this.growable = growable;
  }

  @Override
  public void add(Object value) {
    // A fixed list refuses a value past capacity; a growable one takes more.
    if (!growable && values.size() >= capacity) {
      throw new IllegalStateException("The list holds at most " + capacity + " values.");
    }
    super.add(value);
  }
}
