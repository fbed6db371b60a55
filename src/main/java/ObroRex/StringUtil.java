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
    // A security manager may forbid reading properties; the default is then used instead of
    // failing.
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
    // Unlike matchesIgnoreCase, two nulls count as equal here.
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
    // Lower-casing under Locale.ROOT keeps the match independent of the default locale, whose
    // rules can change letters such as 'I'.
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
    // A prefix longer than the text makes regionMatches return false rather than throw.
    return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static String normalizeName(String name, boolean lowerCase) {
    return normalize(name, lowerCase);
  }

  /** Whether two name parts are the same, ignoring case; two absent parts are the same. */
  public static boolean namesEqual(String a, String b) {
    // Null and "" both count as absent, so namesEqual(null, "") is true.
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
    // The empty-suffix guard is needed: every string ends with "", so the loop would never end.
    while (s != null && !isEmpty(suffix) && s.endsWith(suffix)) {
      s = s.substring(0, s.length() - suffix.length());
    }
    return s;
  }

  /** The parts of s between the separators (empty parts kept); none for null. */
  public static String[] split(String s, String separator) {
    // Pattern.quote makes "." or "|" a literal separator; limit -1 keeps trailing empty parts:
    // split("a,,", ",") is ["a", "", ""].
    return s == null ? new String[0] : s.split(Pattern.quote(separator), -1);
  }

  public static void addAll(ArrayList<String> list, String[] items) {
    Collections.addAll(list, items);
  }

  public static String join(String separator, String[] parts) {
    return String.join(separator, parts);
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
    // The null check means null never matches, even a null item.
    return s != null && contains(items, s, true);
  }

  /** Whether two texts are the same, ignoring case; null matches nothing. */
  public static boolean textEquals(String a, String b) {
    return matchesIgnoreCase(a, b);
  }

  /** Whether two values are the same text, case included; null matches nothing. */
  public static boolean sameValue(String a, String b) {
    return a != null && a.equals(b);
  }

  /** The items as a list that can be changed. */
  public static ArrayList<String> toList(String... items) {
    ArrayList<String> list = new ArrayList<String>();
    Collections.addAll(list, items);
    return list;
  }

  /** The message of the exception, else its class name. */
  public static String messageOf(Exception e) {
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  /** The integer in s, or 0 when it holds none. */
  public static int parseInt(String s) {
    try {
      // Surrounding spaces are allowed: " 12 " gives 12. Null, "abc" and "99999999999" (beyond int
      // range) all give 0.
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** The integer in s from start to end, or 0 when it holds none. */
  public static long parseLong(String s, int start, int end) {
    try {
      // An out-of-range start or end is caught too and also gives 0.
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
      // A lone backslash at the very end has nothing to escape and is copied as it is.
      if (c == '\\' && i + 1 < like.length()) {
        sb.append('\\').append(like.charAt(++i));
      } else if (c == '%') {
        sb.append('*');
      } else if (c == '_') {
        sb.append('?');
      } else if (c == '*' || c == '?') {
        // A literal * or ? must not act as a wildcard: "50\%_x*" becomes "50\%?x\*".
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
      // Case-sensitively only String items can match, since s is compared with the raw item; with
      // ignoreCase each item goes through String.valueOf, so the number 5 matches "5".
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
    return format(pattern, (Object[]) args);
  }

  /** The lines of s between the separators, without a trailing CR; with skipEmpty, blank lines are left out. */
  public static String[] splitLines(String s, boolean skipEmpty, String separator) {
    ArrayList<String> r = new ArrayList<String>();
    for (String line : split(s, separator)) {
      // Removing the CR lets CRLF text split on "\n" give clean lines.
      line = trimEnd(line, "\r");
      // With skipEmpty, lines holding only white space are dropped as well.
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
    // The MIME decoder ignores line breaks and other characters outside the alphabet, so wrapped
    // Base64 decodes; the encoder writes one unwrapped line.
    return Base64.getMimeDecoder().decode(text);
  }

  /** The text in UTF-8. */
  public static byte[] toBytes(String s) {
    return toBytes(s, null);
  }

  /** The text in the encoding (UTF-8 when none is named). */
  public static byte[] toBytes(String s, String encoding) {
    // Charset.forName throws for an unknown or malformed encoding name.
    return s.getBytes(encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }

  public static String decode(byte[] data, String encoding) {
    return data == null ? null : new String(data, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }

  public static String bytesToText(byte[] data) {
    return decode(data, null);
  }

  /** The UTF-8 text of the bytes. */
  public static String decode(byte[] data) {
    return decode(data, null);
  }

  public static String encodeUrl(String s) {
    // Form encoding: a space becomes "+" and a literal "+" becomes "%2B".
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** The folder of a file path ("" when it has none). */
  public static String getParentDir(String path) {
    String parent = new File(path).getParent();
    // A bare file name such as "a.txt" has no parent and gives "".
    return parent == null ? "" : parent;
  }

  /** The relative path taken from the folder; an absolute one stays. */
  public static String resolvePath(String dir, String path) {
    return new File(path).isAbsolute() ? path : new File(dir, path).getPath();
  }

  /** The key form of a name: lower case. */
  public static String normalizeKey(String s) {
    return normalize(s);
  }

  /** The integer in s, or dflt when it holds none. */
  public static int parseInt(String s, int dflt) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return dflt;
    }
  }

  public static boolean isInteger(String s) {
    try {
      Integer.parseInt(s.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** "true" or "false" (ignoring case) as a boolean; dflt for anything else. */
  public static boolean parseBoolean(String s, boolean dflt) {
    // "yes" or null gives dflt; " TRUE " is true because the text is trimmed first.
    return "true".equalsIgnoreCase(trim(s)) || (!"false".equalsIgnoreCase(trim(s)) && dflt);
  }

  public static boolean toBoolean(String s, boolean dflt) {
    return parseBoolean(s, dflt);
  }

  public static String formatBoolean(boolean b) {
    return String.valueOf(b);
  }

  public static String formatBoolean(Boolean b) {
    // A null Boolean is written as "false".
    return String.valueOf(b != null && b);
  }

  public static String fromBoolean(boolean b) {
    return String.valueOf(b);
  }

  public static String fromInt(int i) {
    return String.valueOf(i);
  }

  public static String defaultIfNull(String s, String dflt) {
    return s == null ? dflt : s;
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase(Locale.ROOT);
  }

  public static String lowerCase(String s) {
    return toLowerCase(s);
  }

  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase(Locale.ROOT);
  }

  public static String toUpper(String s) {
    return toUpperCase(s);
  }

  public static char upperCase(char c) {
    return Character.toUpperCase(c);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    // The length check keeps the start offset from going negative.
    return s != null && suffix != null && s.length() >= suffix.length()
        && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** Whether one of the items is s (null items hold nothing). */
  public static boolean containsValue(String[] items, String s, boolean ignoreCase) {
    return items != null && s != null && contains(items, s, ignoreCase);
  }

  public static boolean containsItem(String[] items, String s, boolean ignoreCase) {
    return containsValue(items, s, ignoreCase);
  }

  public static boolean arrayContains(String[] items, String s, boolean ignoreCase) {
    return containsValue(items, s, ignoreCase);
  }

  public static boolean findMatch(String[] items, String s, boolean ignoreCase) {
    return containsValue(items, s, ignoreCase);
  }

  public static boolean containsIgnoreCase(String text, String part, boolean ignoreCase) {
    return contains(text, part, ignoreCase);
  }

  /** The position of s among the items (ignoring case), or -1. */
  public static int indexOf(String[] items, String s) {
    for (int i = 0; i < items.length; i++) {
      if (equalsIgnoreCase(items[i], s)) {
        return i;
      }
    }
    return -1;
  }

  /** The parts of s between the separators, trimmed and without empty ones when asked. */
  public static String[] split(String s, boolean trim, String separator, boolean dropEmpty) {
    ArrayList<String> parts = new ArrayList<String>();
    for (String part : split(s, separator)) {
      String p = trim ? part.trim() : part;
      if (!dropEmpty || !p.isEmpty()) {
        parts.add(p);
      }
    }
    return parts.toArray(new String[0]);
  }

  public static ArrayList<String> toArrayList(String[] items) {
    ArrayList<String> list = new ArrayList<String>();
    Collections.addAll(list, items);
    return list;
  }

  /** The pattern with {0}, {1} ... replaced by the arguments. */
  public static String format(String pattern, Object... args) {
    String s = pattern;
    for (int i = 0; i < args.length; i++) {
      // Placeholders are filled in turn, so text put in by one argument can be filled by a later
      // one: format("{0}-{1}", "{1}", "x") is "x-x". A placeholder without an argument stays, and
      // a null argument prints "null".
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return s;
  }

  public static String formatArgs(String pattern, String[] args) {
    return format(pattern, (Object[]) args);
  }

  /** The pattern with {0} replaced by the value. */
  public static String fillPattern(String pattern, String value) {
    return format(pattern, value);
  }

  /** The text with each ' doubled (and each " when asked), to sit inside quotes. */
  public static String escape(String s, boolean doubleQuotes) {
    if (s == null) {
      return null;
    }
    // O'Brien becomes O''Brien, the form a single-quoted SQL literal needs.
    s = s.replace("'", "''");
    return doubleQuotes ? s.replace("\"", "\"\"") : s;
  }

  /** The name, or the name with the first free number appended, added to the names taken. */
  public static String uniqueName(java.util.Set<String> taken, String name, boolean ignoreCase) {
    String unique = name;
    // With ignoreCase the set is checked and filled with lower-case forms, so it must hold names
    // in that form. With "id" and "id1" taken, the result is "id2".
    for (int i = 1; taken.contains(ignoreCase ? normalize(unique) : unique); i++) {
      unique = name + i;
    }
    taken.add(ignoreCase ? normalize(unique) : unique);
    return unique;
  }

  /** The map's keys. */
  public static String[] getKeys(Map<String, ?> map) {
    return map.keySet().toArray(new String[0]);
  }

  public static <K> KeyEnumeration<K> keyEnumeration(Map<K, ?> map) {
    return keys(map);
  }

  /** Whether the text matches the wildcard pattern (* any run, ? any one character), ignoring case. */
  public static boolean matchesPattern(String text, String pattern) {
    return WildcardMatcher.matches(text, pattern);
  }

  /** Whether the name matches the LIKE pattern (% any run, _ any one character), ignoring case. */
  public static boolean matchesWildcard(String pattern, String name) {
    return WildcardMatcher.matches(name, toWildcardPattern(pattern));
  }

  /** Whether the value stands for SQL NULL: null, or the null marker of stored rows. */
  public static boolean isNullValue(String value) {
    return value == null || DataConstants.NULL_VALUE.equals(value);
  }

  public static int toIntOrDefault(String s, int dflt) {
    return parseInt(s, dflt);
  }

  /** The value, or the default when the value is empty. */
  public static String valueOrDefault(String s, String dflt) {
    return ifEmpty(s, dflt);
  }

  public static boolean exists(File file) {
    return file != null && file.exists();
  }

  /** The text in double quotes (each inner one doubled) when asked, else as it is. */
  public static String quote(String s, boolean addQuotes) {
    return addQuotes ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
  }

  /** Whether the text is null or only white space. */
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  /** Whether the text holds the part, case-sensitively. */
  public static boolean contains(String text, String part) {
    return contains(text, part, false);
  }

  /** The value, or the default when the value is null. */
  public static String ifNull(String s, String dflt) {
    return s == null ? dflt : s;
  }

  public static String[] toArray(String[] items) {
    return items.clone();
  }

  public static String valueOf(Object value) {
    return String.valueOf(value);
  }

  /** Whether the items hold the text, case-sensitively. */
  public static boolean contains(String[] items, String s) {
    return contains(items, s, false);
  }

  /** The name as a GraphQL name: letters, digits and _, not starting with a digit. */
  public static String toAlias(String name) {
    // "2nd col" becomes "_2nd_col"; null or "" becomes "_".
    String alias = name == null ? "" : name.replaceAll("[^A-Za-z0-9_]", "_");
    return alias.isEmpty() || Character.isDigit(alias.charAt(0)) ? "_" + alias : alias;
  }

  /** Whether the text, or its part before the first ':', is the name. */
  public static boolean matches(String text, String name, boolean ignoreCase) {
    // Only the part before the first ':' is trimmed and compared: matches("id : int", "ID", true)
    // is true.
    String head = text == null || text.indexOf(':') < 0 ? text : text.substring(0, text.indexOf(':'));
    return head != null && (ignoreCase ? head.trim().equalsIgnoreCase(name) : head.trim().equals(name));
  }

  /** The parts between the separators, trimmed, without empty ones. */
  public static String[] split(String s, boolean trim, String separator) {
    return split(s, trim, separator, true);
  }

  public static String[] splitTokens(String s, boolean trim, String separator, boolean dropEmpty) {
    return split(s, trim, separator, dropEmpty);
  }

  public static String[] tokenize(String s, boolean trim, String separator, boolean dropEmpty) {
    return split(s, trim, separator, dropEmpty);
  }

  /** The parts from start up to end joined by the separator. */
  public static String joinRange(String separator, String[] parts, int start, int end) {
    // end is clamped to the array length: joinRange(",", {a, b, c}, 1, 10) is "b,c".
    return String.join(separator, java.util.Arrays.copyOfRange(parts, start, Math.min(end, parts.length)));
  }

  public static String trimEnd(String s, char c) {
    return trimEnd(s, String.valueOf(c));
  }

  /** s without any of the characters at its start and end. */
  public static String trimChars(String s, String chars) {
    if (s == null) {
      return null;
    }
    int start = 0;
    int end = s.length();
    // trimChars("--a-b--", "-") is "a-b"; inner characters stay.
    while (start < end && chars.indexOf(s.charAt(start)) >= 0) {
      start++;
    }
    while (end > start && chars.indexOf(s.charAt(end - 1)) >= 0) {
      end--;
    }
    return s.substring(start, end);
  }

  /** The first path, unless the second is absolute or the first empty. */
  public static String combine(String first, String second) {
    // combine("/api", "/v2") is "/v2", while combine("/api", "v2") is "/api".
    return isEmpty(first) || (second != null && second.startsWith("/")) ? second : first;
  }

  /** Whether the names are equal, ignoring case; null equals only null. */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static <K, V> void putAll(Map<K, V> target, Map<? extends K, ? extends V> source) {
    if (source != null) {
      target.putAll(source);
    }
  }

  /** The first value that is not empty, else the last one. */
  public static String coalesce(String first, String second) {
    return isEmpty(first) ? second : first;
  }

  /** The pattern with {0}, {1} ... filled by the values. */
  public static String formatArray(String pattern, String[] values) {
    String s = pattern;
    for (int i = 0; i < values.length; i++) {
      s = s.replace("{" + i + "}", String.valueOf(values[i]));
    }
    return s;
  }

  /** Whether both are null or equal, case counting. */
  public static boolean isSame(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /** The text with each bracketed index ([], [{0}], [3]) set to the index given. */
  public static String replaceIndex(String s, String index) {
    // Every bracket pair is replaced: "a[0].b[]" with "5" becomes "a[5].b[5]".
    return s == null ? null : s.replaceAll("\\[[^\\]]*\\]", "[" + index + "]");
  }

  public static boolean isOneOf(String[] items, String s, boolean ignoreCase) {
    return s != null && contains(items, s, ignoreCase);
  }

  public static String booleanToString(boolean b) {
    return fromBoolean(b);
  }

  public static String fromNumber(long n) {
    return String.valueOf(n);
  }

  /** Base64 text of the bytes. */
  public static String encodeBytes(byte[] data) {
    return encodeBase64(data);
  }

  /** The name as one URL path segment. */
  public static String encodeName(String name) {
    // Because URLEncoder writes a literal "+" as "%2B", each remaining "+" is a space and can
    // become "%20".
    return encodeUrl(name).replace("+", "%20");
  }

  /** Copies each value of the source into the target; one the target has is kept unless overwrite. */
  public static void loadProperties(PropertySet source, PropertySet target, boolean overwrite) {
    for (String name : source.getNames()) {
      // A name is missing from the target when get returns null; only then is it filled without
      // overwrite.
      if (overwrite || target.get(name) == null) {
        target.set(name, source.get(name));
      }
    }
  }

  public static void copyInputs(PropertySet inputs, PropertySet target, boolean overwrite) {
    loadProperties(inputs, target, overwrite);
  }

  /** The path with %NAME% replaced by the environment variable (APPDATA, when unset, by the user's home folder). */
  public static String expandPath(String path) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("%([^%]+)%").matcher(path);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String value = System.getenv(m.group(1));
      if (value == null && m.group(1).equalsIgnoreCase("APPDATA")) {
        value = System.getProperty("user.home");
      }
      // quoteReplacement keeps a '$' or '\' in the value from being read as a group reference; an
      // unknown variable is left as %NAME%.
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(value == null ? m.group() : value));
    }
    // Every backslash, including one from an inserted value, becomes the platform separator: on
    // Unix, "%APPDATA%\app" with APPDATA unset becomes the home folder followed by "/app".
    return m.appendTail(sb).toString().replace('\\', java.io.File.separatorChar);
  }
}
