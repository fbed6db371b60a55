package ObroRex;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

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

  public static boolean isNullOrEmpty(String s) {
    return isEmpty(s);
  }

  /** s, or dflt when s is null or empty. */
  public static String ifEmpty(String s, String dflt) {
    return isEmpty(s) ? dflt : s;
  }

  public static String firstNonEmpty(String a, String b) {
    return ifEmpty(a, b);
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  /** s without the suffix repeated at its end: trimEnd("a//", "/") is "a". */
  public static String trimEnd(String s, String suffix) {
    while (s != null && !isEmpty(suffix) && s.endsWith(suffix)) {
      s = s.substring(0, s.length() - suffix.length());
    }
    return s;
  }

  /** The parts of s between the separators (empty parts kept); none for null. */
  public static String[] split(String s, String separator) {
    return s == null ? new String[0] : s.split(Pattern.quote(separator), -1);
  }

  public static void addAll(ArrayList<String> list, String[] items) {
    Collections.addAll(list, items);
  }

  public static String join(String separator, List<String> parts) {
    return String.join(separator, parts);
  }

  public static boolean contains(String[] items, String s, boolean ignoreCase) {
    for (String item : items) {
      if (ignoreCase ? equalsIgnoreCase(item, s) : item.equals(s)) {
        return true;
      }
    }
    return false;
  }

  public static boolean containsText(String text, String part, boolean ignoreCase) {
    return contains(text, part, ignoreCase);
  }

  /** Whether s is one of the items, ignoring case. */
  public static boolean isOneOf(String[] items, String s) {
    return s != null && contains(items, s, true);
  }

  /** Whether two texts are the same, ignoring case; null matches nothing. */
  public static boolean textEquals(String a, String b) {
    return matchesIgnoreCase(a, b);
  }

  /** The message of the exception, else its class name. */
  public static String messageOf(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  /** The integer in s, or 0 when it holds none. */
  public static int parseInt(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** The integer in s from start to end, or 0 when it holds none. */
  public static long parseLong(String s, int start, int end) {
    try {
      return Long.parseLong(s.substring(start, end).trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** A snapshot of the map's keys: the map may change while they are walked. */
  public static <K> KeyEnumeration<K> keys(Map<K, ?> map) {
    return new KeyEnumeration<K>(map.keySet());
  }

  /** Whether two values are the same text, ignoring case; two nulls are. */
  public static boolean areEqual(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  /**
   * A LIKE pattern as a wildcard pattern: % is *, _ is ?; a literal *, ? or a character escaped
   * with a backslash is kept behind a backslash.
   */
  public static String toWildcardPattern(String like) {
    if (like == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < like.length(); i++) {
      char c = like.charAt(i);
      if (c == '\\' && i + 1 < like.length()) {
        sb.append('\\').append(like.charAt(++i));
      } else if (c == '%') {
        sb.append('*');
      } else if (c == '_') {
        sb.append('?');
      } else if (c == '*' || c == '?') {
        sb.append('\\').append(c);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Whether a name is the given one, ignoring case; null matches nothing. */
  public static boolean matches(String name, String other) {
    return matchesIgnoreCase(name, other);
  }

  public static String replace(String s, String target, String replacement) {
    return s == null ? null : s.replace(target, replacement);
  }

  public static String replaceRegex(String s, String regex, String replacement) {
    return s == null ? null : s.replaceAll(regex, replacement);
  }

  /** The integer in s, or dflt when it holds none. */
  public static int toInt(String s, int dflt) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return dflt;
    }
  }

  public static String describeError(Exception e) {
    return messageOf(e);
  }

  public static String defaultIfEmpty(String s, String dflt) {
    return ifEmpty(s, dflt);
  }

  public static boolean startsWithIgnoreCase(String text, String prefix, boolean ignoreCase) {
    return ignoreCase ? startsWithIgnoreCase(text, prefix) : text != null && prefix != null && text.startsWith(prefix);
  }

  public static boolean arrayContains(String[] items, String s) {
    return contains(items, s, false);
  }

  /** Whether the list holds the text (ignoring case when asked). */
  public static boolean containsIgnoreCase(List<?> items, String s, boolean ignoreCase) {
    for (Object item : items) {
      if (ignoreCase ? s.equalsIgnoreCase(String.valueOf(item)) : s.equals(item)) {
        return true;
      }
    }
    return false;
  }

  public static String intToString(int i) {
    return String.valueOf(i);
  }

  public static String formatInt(int i) {
    return String.valueOf(i);
  }

  /** The pattern with {0}, {1} ... filled by the arguments. */
  public static String formatMessage(String pattern, String[] args) {
    return MessageFormatter.format(null, pattern, args);
  }

  /** The lines of s between the separators, without a trailing CR; with skipEmpty, blank lines are left out. */
  public static String[] splitLines(String s, boolean skipEmpty, String separator) {
    ArrayList<String> r = new ArrayList<String>();
    for (String line : split(s, separator)) {
      line = trimEnd(line, "\r");
      if (!skipEmpty || !line.trim().isEmpty()) {
        r.add(line);
      }
    }
    return r.toArray(new String[0]);
  }

  public static String encodeBase64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static String encodeBase64Text(String text) {
    return encodeBase64(text.getBytes(StandardCharsets.UTF_8));
  }

  public static byte[] decodeBase64(String text) {
    return Base64.getMimeDecoder().decode(text);
  }

  /** The text in the encoding (UTF-8 when none is named). */
  public static byte[] toBytes(String s, String encoding) {
    return s.getBytes(encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }

  public static String decode(byte[] data, String encoding) {
    return data == null ? null : new String(data, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }

  public static String bytesToText(byte[] data) {
    return decode(data, null);
  }

  public static String encodeUrl(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** The folder of a file path ("" when it has none). */
  public static String getParentDir(String path) {
    String parent = new File(path).getParent();
    return parent == null ? "" : parent;
  }

  /** The relative path taken from the folder; an absolute one stays. */
  public static String resolvePath(String dir, String path) {
    return new File(path).isAbsolute() ? path : new File(dir, path).getPath();
  }
}
