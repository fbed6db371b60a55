package ObroRex;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * The settings of one connection: its properties under lower-case names (defaults included),
 * the settings string it was opened with, and a cache of values the provider works out once per
 * connection (GitHubVersion, OwnerLogin ...).
 */
public class ConnectionSettings {
  private final String settingsString;
  private final Hashtable<String, Object> properties = new Hashtable<String, Object>();
  private final Hashtable<String, Object> cache = new Hashtable<String, Object>();

  public ConnectionSettings(String settingsString, Map<?, ?> properties) {
    // A null settings string is kept as empty, so getSettingsString never returns null.
    this.settingsString = settingsString == null ? "" : settingsString;
    for (Map.Entry<?, ?> e : properties.entrySet()) {
      if (e.getKey() != null && e.getValue() != null) {
        // Entries with a null key or value are dropped, since Hashtable takes neither. Keys are
        // lower-cased with Locale.ROOT so getProperty finds them in any case.
        this.properties.put(e.getKey().toString().toLowerCase(Locale.ROOT), e.getValue());
      }
    }
  }

  /** The properties under lower-case names; values are Strings, or InputStreams and log objects as given. */
  public Hashtable<String, Object> getProperties() {
    return properties;
  }

  /** The property as text, whatever the case of the name; null when it is not set. */
  public String getProperty(String name) {
    Object v = name == null ? null : properties.get(name.toLowerCase(Locale.ROOT));
    return v == null ? null : v.toString();
  }

  public String getSettingsString() {
    return settingsString;
  }

  Hashtable<String, Object> getCache() {
    return cache;
  }

  /**
   * Null until code in the package assigns it.
   */
  ExecutionStage defaultConnection;

  public ExecutionStage getDefaultConnection() {
    return defaultConnection;
  }
}
