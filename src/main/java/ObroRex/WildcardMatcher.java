package ObroRex;

/**
 * Matches text against a wildcard pattern, ignoring case: * is any run of characters, ? any one
 * character, and a backslash makes the next character literal.
 */
public final class WildcardMatcher {
  private WildcardMatcher() {
  }

  public static boolean matches(String text, String pattern) {
    if (text == null || pattern == null)
      return false;
    // Both sides are lower-cased once, so the whole match ignores case.
    return matches(text.toLowerCase(), 0, pattern.toLowerCase(), 0);
  }

  private static boolean matches(String t, int ti, String p, int pi) {
    while (pi < p.length()) {
      char c = p.charAt(pi);
      if (c == '*') {
        // A run of stars acts as one star.
        while (pi < p.length() && p.charAt(pi) == '*')
          pi++;
        if (pi == p.length())
          return true;
        // Tries every split point up to the end of the text; for "a*c" against "abc" the rest is
        // tried from positions 1 and then 2.
        for (int k = ti; k <= t.length(); k++)
          if (matches(t, k, p, pi))
            return true;
        return false;
      }
      // The pattern still has characters the text cannot supply.
      if (ti >= t.length())
        return false;
      // A backslash at the very end of the pattern stays a literal backslash.
      if (c == '\\' && pi + 1 < p.length())
        c = p.charAt(++pi);
      else if (c == '?') {
        ti++;
        pi++;
        continue;
      }
      if (t.charAt(ti) != c)
        return false;
      ti++;
      pi++;
    }
    // A match needs the whole text consumed, not only the pattern.
    return ti == t.length();
  }
}
