package ObroRex;

import java.sql.DriverPropertyInfo;

/**
 * A connection property as the driver describes it: name, default value, whether it is required,
 * description and choices. The constants name what the engine asks a connection about itself
 * (ConnectionInfo.getProperty).
 */
public class ConnectionProperty extends DriverPropertyInfo {
  /** Whether the connection reports negative precisions and scales. */
  public static final ConnectionProperty SupportsNegativePrecisionScale =
      new ConnectionProperty("SupportsNegativePrecisionScale", null, false, null, null);

  public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
    // DriverPropertyInfo's constructor sets only the name and the value, which here is the default
    // value; required, description and choices are its public fields, filled after.
    super(name, value);
    this.required = required;
    this.description = description;
    this.choices = choices;
  }
}
