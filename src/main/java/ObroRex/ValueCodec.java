package ObroRex;

/**
 * The display and stored forms of a setting's value: a boolean text ("true", "FALSE" ...) shows as
 * a Boolean and is stored in lower case.
 */
public class ValueCodec {
  public static boolean canConvert(String value) {
    return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
  }

  public static Object toDisplayValue(String value) {
    // Any text other than "true" in some case gives false, so call canConvert first.
    return Boolean.valueOf(value);
  }

  public static Object toStoredValue(String value) {
    // Lower-cases in the default locale.
    return value.toLowerCase();
  }
}
