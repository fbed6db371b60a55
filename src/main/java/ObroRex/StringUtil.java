package ObroRex;

import java.util.Locale;

/**
 * Null-safe string helpers shared by the driver. StringUtils and the other helper names are
 * aliases of this class.
 */
public class StringUtil {
  protected StringUtil() {
  }

  /** A JVM-wide setting of the driver (a system property), or dflt. */
  public static String getSetting(String key, String dflt) {
    return getSystemProperty(key, dflt);
  }

  /** The system property key, or dflt when it is unset or cannot be read. */
  public static String getSystemProperty(String key, String dflt) {
    try {
      return System.getProperty(key, dflt);
    } catch (SecurityException e) {
      return dflt;
    }
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Whether two names are the same, ignoring case; null matches nothing. */
  public static boolean matchesIgnoreCase(String a, String b) {
    return a != null && a.equalsIgnoreCase(b);
  }

  public static boolean contains(String text, String part, boolean ignoreCase) {
    if (text == null || part == null) {
      return false;
    }
    return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
  }

  /** The lower-case form used as a key. */
  public static String normalize(String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  public static String normalize(String s, boolean lowerCase) {
    return lowerCase ? normalize(s) : s;
  }

  /** Whether text starts with prefix, ignoring case. */
  public static boolean startsWithIgnoreCase(String text, String prefix) {
    return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static String normalizeName(String name, boolean lowerCase) {
    return normalize(name, lowerCase);
  }

  /** Whether two name parts are the same, ignoring case; two absent parts are the same. */
  public static boolean namesEqual(String a, String b) {
    return isEmpty(a) ? isEmpty(b) : a.equalsIgnoreCase(b);
  }
}
