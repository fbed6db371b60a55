package ObroRex;

import java.util.Hashtable;

/**
 * JVM-wide options of the driver, set as "Name=value".
 */
public class DriverConfig {
  private static final Hashtable<String, String> OPTIONS = new Hashtable<String, String>();

  public void setOption(String option) {
    int eq = option.indexOf('=');
    // The name is trimmed and lower-cased; without '=' the value is empty. For example, " Foo = 1
    // " stores foo=1, and a repeated name replaces the earlier value.
    OPTIONS.put((eq < 0 ? option : option.substring(0, eq)).trim().toLowerCase(), eq < 0 ? "" : option.substring(eq + 1).trim());
  }
}
