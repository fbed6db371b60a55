package ObroRex;

import java.util.regex.Matcher;

/**
 * The matches of a pattern in a text, standing on the first one from the start.
 */
public class RegexMatcher {
  private final Matcher matcher;
  private boolean found;

  RegexMatcher(Matcher matcher) {
    this.matcher = matcher;
    // The first search runs here, so hasMatch is ready without a call to next.
    this.found = matcher.find();
  }

  /** Whether the matcher stands on a match. */
  public boolean hasMatch() {
    return found;
  }

  /** The group of the current match; null when there is none. */
  public String group(int i) {
    return found ? matcher.group(i) : null;
  }

  /** Moves to the next match: true when there is one. */
  public boolean next() {
    // After a false return, group gives null.
    found = matcher.find();
    return found;
  }
}
