/*
 * Splits a setting at its first '=' into a trimmed name and value, which callers read, match by
 * name ignoring case, or parse as a boolean.
 */
package ObroRex;

/**
 * One configuration setting: "Name=Value" sets a value, a bare "Name" queries it.
 */
class PropertyMap {
  private final String name;
  private final String value;

  public PropertyMap(String setting) {
    int eq = setting.indexOf('=');
    // Only the first '=' splits, so "Mode = a=b" gives name "Mode" and value "a=b".
    this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    this.value = eq < 0 ? null : setting.substring(eq + 1).trim();
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean hasName(String name) {
    return this.name.equalsIgnoreCase(name);
  }

  public boolean isQuery() {
    return value == null;
  }

  /**
   * True only for "true" in any case; a query's null value gives false.
   */
  public boolean getBoolean() {
    return Boolean.parseBoolean(value);
  }
}
