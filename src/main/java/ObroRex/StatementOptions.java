package ObroRex;

import java.util.Hashtable;

/**
 * The options and marks of one statement, such as GENERIC_PROCESSED set by the schema mapper.
 */
public class StatementOptions extends Hashtable<String, Object> {
  /** The option as text, or null. */
  public String getOption(String name) {
    Object value = get(name);
    // Non-text values come back through toString.
    return value == null ? null : value.toString();
  }
}
