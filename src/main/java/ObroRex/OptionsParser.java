package ObroRex;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads a comma-separated list of option names.
 */
public class OptionsParser {
  /** The names, trimmed, in order, without empty ones. */
  public static Object parse(String csv) {
    // The LinkedHashSet keeps first-seen order and drops repeats, so "a, b, a" gives [a, b].
    Set<String> names = new LinkedHashSet<String>();
    for (String name : StringUtil.split(csv, true, ",", true)) {
      names.add(name);
    }
    return names;
  }
}
