package ObroRex;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the messaging components: their owner, an enabled flag and named text settings ("" when
 * unset), which a configuration setting queries or sets.
 */
class BaseConnection {
  protected static final byte[] emptyBytes = new byte[0];
  protected final Object owner;
  private final Map<String, String> settings = new HashMap<String, String>();
  private boolean enabled;

  public BaseConnection(Object owner) {
    this.owner = owner;
  }

  protected String get(String name) {
    // Names are case-insensitive: stored and looked up in lower case.
    String value = settings.get(name.toLowerCase());
    // An unset setting reads as "", the same as one set to "".
    return value == null ? "" : value;
  }

  protected void set(String name, String value) {
    settings.put(name.toLowerCase(), value);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** Clears the settings; the enabled flag stays. */
  public void reset() {
    settings.clear();
  }

  /** A query answers the setting's value; a set stores it and answers "". */
  protected String handleConfig(PropertyMap setting) {
    if (setting.isQuery()) {
      return get(setting.getName());
    }
    set(setting.getName(), setting.getValue());
    return "";
  }
}
