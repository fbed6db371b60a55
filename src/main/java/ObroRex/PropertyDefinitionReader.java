package ObroRex;

import java.sql.DriverPropertyInfo;

/**
 * A forward-only reader over connection property definitions. Fields of the current one: 0 name,
 * 3 default, 4 choices (comma-separated), 5 description, 6 required ("true"/"false"); the others
 * are empty.
 */
public class PropertyDefinitionReader {
  private final DriverPropertyInfo[] definitions;
  /**
   * -1 stands before the first definition, so hasNext must be called before getField.
   */
  private int position = -1;

  public PropertyDefinitionReader(DriverPropertyInfo[] definitions) {
    this.definitions = definitions;
  }

  /** Steps to the next definition; false when there is none. */
  public boolean hasNext() {
    // Stops at length, so calls after the end keep returning false.
    if (position < definitions.length) {
      position++;
    }
    return isAvailable();
  }

  /** Whether the reader stands on a definition. */
  public boolean isAvailable() {
    return position >= 0 && position < definitions.length;
  }

  public String getField(int field) {
    // Throws ArrayIndexOutOfBoundsException unless isAvailable is true.
    DriverPropertyInfo d = definitions[position];
    switch (field) {
      case 0:
        return d.name;
      case 3:
        return d.value == null ? "" : d.value;
      case 4:
        return d.choices == null ? "" : String.join(",", d.choices);
      case 5:
        return d.description == null ? "" : d.description;
      case 6:
        // Always "true" or "false", never empty.
        return String.valueOf(d.required);
      default:
        return "";
    }
  }
}
