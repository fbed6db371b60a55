package ObroRex;

import java.util.ArrayList;

/**
 * The values bound to a statement's parameter markers, in marker order.
 */
public class QueryOptions extends ArrayList<BoundParameter> {
  /**
   * The value for a marker: {@code @name} by name (with or without its @, ignoring case), else
   * the marker's position; null when none is bound.
   */
  public BoundParameter find(Literal marker) {
    String name = marker.getParameterName();
    // A named marker matches a binding named with or without a leading @. Failing that, it falls
    // back to its position.
    if (name != null)
      for (BoundParameter p : this)
        if (p.getName() != null && p.getName().replaceFirst("^@", "").equalsIgnoreCase(name))
          return p;
    int i = marker.getParameterIndex();
    // A position out of range gives null rather than an exception.
    return i >= 0 && i < size() ? get(i) : null;
  }
}
