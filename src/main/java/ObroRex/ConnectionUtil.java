package ObroRex;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Connection helpers: parsing settings strings and the per-connection cache of ConnectionSettings.
 */
public class ConnectionUtil {
  /**
   * Parses "name=value;name=value". A value may be quoted with ' or " (a doubled quote inside is
   * one quote) or wrapped in {...} to hold ';'. Names keep their case; a later name wins.
   */
  public static Hashtable<String, String> parseSettings(String s) throws DataException {
    Hashtable<String, String> r = new Hashtable<String, String>();
    int i = 0;
    int n = s == null ? 0 : s.length();
    while (i < n) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
        if (!rest.isEmpty()) {
          throw new DataException("The connection string has a setting without a value: '" + rest + "'.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String name = s.substring(i, eq).trim();
      int j = eq + 1;
      while (j < n && s.charAt(j) == ' ') {
        j++;
      }
      StringBuilder value = new StringBuilder();
      char q = j < n ? s.charAt(j) : 0;
      if (q == '\'' || q == '"' || q == '{') {
        char close = q == '{' ? '}' : q;
        j++;
        while (true) {
          if (j >= n) {
            throw new DataException("The value of '" + name + "' in the connection string is not closed with " + close + ".");
          }
          char c = s.charAt(j++);
          if (c == close) {
            if (close != '}' && j < n && s.charAt(j) == close) {
              value.append(c);
              j++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        int end = s.indexOf(';', j);
        i = end < 0 ? n : end + 1;
      } else {
        int end = s.indexOf(';', j);
        value.append(end < 0 ? s.substring(j) : s.substring(j, end));
        i = end < 0 ? n : end + 1;
      }
      if (!name.isEmpty()) {
        r.put(name, value.toString());
      }
    }
    return r;
  }

  /** A value cached for the connection, or null. */
  public static Object getSetting(ConnectionSettings settings, String name) {
    return settings.getCache().get(name.toLowerCase(Locale.ROOT));
  }

  public static void putSetting(ConnectionSettings settings, String name, Object value) {
    settings.getCache().put(name.toLowerCase(Locale.ROOT), value);
  }

  public static void removeSetting(ConnectionSettings settings, String name) {
    settings.getCache().remove(name.toLowerCase(Locale.ROOT));
  }

  /** The value bound to a parameter marker, or null (also for no marker or no values). */
  public static BoundParameter findParameter(QueryOptions options, Literal marker) {
    return options == null || marker == null ? null : options.find(marker);
  }

  /** Checks that every parameter marker of the statement has a bound value. */
  public static void bind(SourceLocation location, QueryOptions options, Object connection) throws DataException {
    for (Literal marker : location.getParameters())
      if (findParameter(options, marker) == null)
        throw new DataException("Unable to bind the parameter: " + (marker.getParameterName() != null
            ? marker.getParameterName() : String.valueOf(marker.getParameterIndex())) + ".");
  }
}
