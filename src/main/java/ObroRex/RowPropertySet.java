package ObroRex;

import java.util.Map;

/**
 * A stored row read as a PropertySet: each column name with the value at its position.
 */
public class RowPropertySet extends PropertySet {
  private final boolean named;

  public RowPropertySet(NamedRow row, boolean named) {
    this.named = named;
    RowData data = row.getData();
    if (data.getIndexMap() == null)
      return;
    // Each name goes in by its mapped position, so the map's positions must run 0..size-1.
    String[] names = new String[data.getIndexMap().size()];
    for (Object e : data.getIndexMap().entrySet())
      names[(Integer) ((Map.Entry) e).getValue()] = (String) ((Map.Entry) e).getKey();
    for (int i = 0; i < names.length; i++)
      set(names[i], i < data.getValues().size() ? data.getValues().get(i) : null);
  }

  @Override
  public boolean isNamed() {
    return this.named;
  }
}
