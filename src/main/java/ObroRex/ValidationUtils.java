package ObroRex;

/**
 * Checks of the names a metadata call is given.
 */
public class ValidationUtils {
  /** Whether the name is missing or a LIKE pattern (holds %). */
  public static boolean isNullOrPattern(String name) {
    // Only % marks a pattern; a name holding _ counts as a plain name.
    return StringUtil.isEmpty(name) || name.indexOf('%') >= 0;
  }
}
