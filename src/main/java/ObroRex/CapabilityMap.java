package ObroRex;

import java.util.EnumMap;

/**
 * The capabilities a connector announces, by property.
 */
public class CapabilityMap {
  /**
   * EnumMap rejects null keys and iterates in the enum's declaration order.
   */
  private final EnumMap<ConnectorProperty, Object> values = new EnumMap<ConnectorProperty, Object>(ConnectorProperty.class);

  public void put(ConnectorProperty property, Object value) {
    // A second put for the same property replaces the first.
    values.put(property, value);
  }

  /** The value, or null when the connector does not announce it. */
  public Object get(ConnectorProperty property) {
    return values.get(property);
  }
}
