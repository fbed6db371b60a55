package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * The other name of ExpressionList (the right side of IN); also a runtime list of values that a
 * list aggregate fills row by row.
 */
public class ValueList extends ExpressionList {
  /**
   * Runtime values, kept apart from the parsed items the superclass holds; starts empty.
   */
  protected final List<Object> values = new ArrayList<>();

  public ValueList(FilterNode[] items) {
    super(items);
  }

  /** Adds one runtime value to the list. */
  public void add(Object value) {
    values.add(value);
  }
}
