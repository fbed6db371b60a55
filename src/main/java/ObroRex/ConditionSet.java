package ObroRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The values an UPDATE must set for a statement to map to a special mutation (such as
 * {@code Locked = true} to lockLockable): each required column set to its value and, when a
 * requirement is exclusive, no other column set but the allowed ones.
 */
public class ConditionSet {
  private final List<Object[]> required;
  private final Map<String, String> allowed;

  private ConditionSet(List<Object[]> required, Map<String, String> allowed) {
    this.required = required;
    this.allowed = allowed;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builds a condition set. */
  public static class Builder {
    private final List<Object[]> required = new ArrayList<Object[]>();
    private final Map<String, String> allowed = new HashMap<String, String>();

    /** The column must be set to the value (compared ignoring case or not). */
    public Builder require(String column, String value, boolean ignoreCase, boolean exclusive) {
      // Positions are column, value, ignoreCase, exclusive; matches reads them by these indexes.
      required.add(new Object[] {column, value, ignoreCase, exclusive});
      return this;
    }

    /** The column may be set too. */
    public Builder allow(String column) {
      // Locale.ROOT keeps lower-casing independent of the default locale. "" marks a column
      // allowed with no condition.
      allowed.put(column.toLowerCase(Locale.ROOT), "");
      return this;
    }

    /** The column may be set too, and the other column only with it. */
    public Builder allowWith(String column, String other) {
      allow(column);
      // other maps to column, so other passes only when column is also set. This entry replaces an
      // earlier allow of other.
      allowed.put(other.toLowerCase(Locale.ROOT), column);
      return this;
    }

    public ConditionSet build() {
      // The set shares the builder's list and map, so later builder calls change sets already
      // built.
      return new ConditionSet(required, allowed);
    }
  }

  /** Whether the statement, an UPDATE, sets the values so (the column values it writes). */
  public boolean matches(ParameterList<Element> values, QueryType queryType) {
    if (queryType != SqlOperation.UPDATE) {
      // Anything but an UPDATE never matches.
      return false;
    }
    Map<String, String> set = new HashMap<String, String>();
    for (Element e : values) {
      Literal value = e.getLiteral();
      // A value that is no literal is kept as null and fails any requirement on that column. When
      // a column appears twice, the last value wins.
      set.put(e.getName().toLowerCase(Locale.ROOT), value == null ? null : value.asString(null));
    }
    boolean exclusive = false;
    for (Object[] r : required) {
      String value = set.get(((String) r[0]).toLowerCase(Locale.ROOT));
      if (value == null || !((Boolean) r[2] ? value.equalsIgnoreCase((String) r[1]) : value.equals(r[1]))) {
        return false;
      }
      // One exclusive requirement makes the whole set exclusive.
      exclusive |= (Boolean) r[3];
    }
    for (String column : set.keySet()) {
      boolean isRequired = false;
      for (Object[] r : required) {
        isRequired |= column.equalsIgnoreCase((String) r[0]);
      }
      String with = allowed.get(column);
      // Example: with Locked=true exclusive and allowWith("A", "B"), setting Locked and A, or
      // Locked, A and B, matches; Locked and B alone fails.
      if (exclusive && !isRequired && (with == null || (!with.isEmpty() && !set.containsKey(with.toLowerCase(Locale.ROOT))))) {
        return false;
      }
    }
    return true;
  }
}
