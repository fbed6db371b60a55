package ObroRex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A described item of the schema (table, column, procedure, parameter) with its attributes, such
 * as {@code info:description} or {@code other:relativePath}; attribute names ignore case.
 */
public class MetadataItem {
  /**
   * CASE_INSENSITIVE_ORDER makes "Info:Description" and "info:description" the same key.
   */
  protected final TreeMap<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

  /** The attribute as text, or null. */
  public String getProperty(String name) {
    // A null name returns null here and never reaches the comparator.
    Object v = name == null ? null : properties.get(name);
    return v == null ? null : v.toString();
  }

  public String getAttribute(String name) {
    return getProperty(name);
  }

  /** A copy of all attributes. */
  public Map<String, Object> getProperties() {
    return new TreeMap<String, Object>(properties);
  }

  protected void putProperties(Map<String, ?> values) {
    if (values != null) {
      for (Map.Entry<String, ?> e : values.entrySet()) {
        // A null value removes the attribute, so putProperties also clears attributes.
        if (e.getValue() == null) {
          properties.remove(e.getKey());
        } else {
          properties.put(e.getKey(), e.getValue());
        }
      }
    }
  }
}
