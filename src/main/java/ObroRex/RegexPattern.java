package ObroRex;

import java.util.regex.Pattern;

/**
 * A compiled regular expression.
 */
public class RegexPattern {
  private final Pattern pattern;

  public RegexPattern(String regex) {
    // Invalid syntax throws PatternSyntaxException here, not at matching.
    this.pattern = Pattern.compile(regex);
  }

  /** A matcher standing on the first match in the text, if any. */
  public RegexMatcher matcher(String text) {
    // Null text is matched as the empty string.
    return new RegexMatcher(pattern.matcher(text == null ? "" : text));
  }
}
