package ObroRex;

import java.util.ArrayList;

/**
 * An ordered list of statement parts: select items, arguments, column definitions.
 */
public class ParameterList<T> extends ArrayList<T> {
  public int getCount() {
    return size();
  }

  @Override
  @SuppressWarnings("unchecked")
  public ParameterList<T> clone() {
    // ArrayList.clone is shallow, so the copy shares its items with this list.
    return (ParameterList<T>) super.clone();
  }

  /** The item as a procedure parameter (the list of a procedure's parameters). */
  public ParameterMetadata getParameter(int index) {
    // Throws ClassCastException unless the item is a ParameterMetadata.
    return (ParameterMetadata) get(index);
  }
}
