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
    return (ParameterList<T>) super.clone();
  }
}
