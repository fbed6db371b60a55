package ObroRex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compares an expected text with an actual one. Two URLs (or "URL?" bodies) compare by their part
 * before '?' and their query parameters in any order, leaving out the skipped parameter names.
 */
public class TextValidator {
  private String[] skipUrlParameters = new String[0];

  public void setSkipUrlParameters(String[] names) {
    this.skipUrlParameters = names == null ? new String[0] : names;
  }

  /** Whether the texts match; when not, diff gets what differs. */
  public boolean validate(String expected, String actual, StringBuilder diff) {
    boolean match;
    int e = expected == null ? -1 : expected.indexOf('?');
    int a = actual == null ? -1 : actual.indexOf('?');
    // The parameter compare applies only when both texts have '?'; otherwise they must be exactly
    // equal.
    if (e >= 0 && a >= 0) {
      match = expected.substring(0, e).equals(actual.substring(0, a))
          && parameters(expected.substring(e + 1)).equals(parameters(actual.substring(a + 1)));
    } else {
      match = expected == null ? actual == null : expected.equals(actual);
    }
    if (!match) {
      diff.append("The text does not match the expected text.\r\nExpected: ").append(expected).append("\r\nActual: ").append(actual);
    }
    return match;
  }

  private List<String> parameters(String query) {
    List<String> r = new ArrayList<String>();
    for (String p : query.split("&")) {
      // A parameter with no '=' uses its whole text as the name; skipped names are matched after
      // normalize.
      String name = p.contains("=") ? p.substring(0, p.indexOf('=')) : p;
      // Empty pieces, such as those from "a=1&&b=2", are dropped.
      if (!p.isEmpty() && !StringUtil.contains(skipUrlParameters, StringUtil.normalize(name), true)) {
        r.add(p);
      }
    }
    // Sorting makes order irrelevant, but duplicates still count: "a=1&a=1" differs from "a=1".
    Collections.sort(r);
    return r;
  }
}
