package ObroRex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a JSON text from values set at paths such as {@code /json/arguments[0]/name} (the
 * leading {@code /json} is the document), written compact or indented, with the chosen quote
 * character.
 */
public class JsonPathBuilder {
  private final LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();
  private boolean formatted = true;
  private char quote = '"';

  public void setFormatted(boolean formatted) {
    this.formatted = formatted;
  }

  public void setQuoteChar(char quote) {
    this.quote = quote;
  }

  /** Sets the value at the path; a STRING is quoted, other types are written as they are. */
  @SuppressWarnings("unchecked")
  public void add(String path, String value, ValueType type) {
    String[] steps = StringUtil.split(path, true, "/", true);
    Map<Object, Object> node = (Map<Object, Object>) (Map<?, ?>) root;
    // A leading "json" step names the document itself and is skipped, so "/json/a" and "/a" set
    // the same key.
    for (int i = steps[0].equals("json") ? 1 : 0; i < steps.length; i++) {
      String step = steps[i];
      Object key = step;
      int bracket = step.indexOf('[');
      // "name[n]" makes the name an array held as a TreeMap keyed by index, so elements are
      // written in index order whatever order they were set in. A step starting with '[' has no
      // name and stays a plain key.
      if (bracket > 0 && step.endsWith("]")) {
        Map<Object, Object> list = (Map<Object, Object>) node.computeIfAbsent(step.substring(0, bracket), k -> new TreeMap<Integer, Object>());
        node = list;
        key = Integer.valueOf(step.substring(bracket + 1, step.length() - 1));
      }
      if (i == steps.length - 1) {
        // Setting the same path again replaces the earlier value.
        node.put(key, type == ValueType.STRING ? quote(value) : value);
      } else {
        node = (Map<Object, Object>) node.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
      }
    }
  }

  private String quote(String value) {
    // Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
    // not doubled too.
    return quote + value.replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote) + quote;
  }

  /** The JSON text; empty when nothing was set. */
  @Override
  public String toString() {
    if (root.isEmpty()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    write(root, sb, "");
    return sb.toString();
  }

  private void write(Object value, StringBuilder sb, String indent) {
    if (!(value instanceof Map)) {
      sb.append(value);
      return;
    }
    // A TreeMap marks an array. Objects are LinkedHashMaps and keep their keys in the order they
    // were set.
    boolean list = value instanceof TreeMap;
    String inner = formatted ? indent + "  " : "";
    sb.append(list ? '[' : '{');
    boolean first = true;
    for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
      sb.append(first ? "" : ",").append(formatted ? "\n" + inner : "");
      first = false;
      if (!list) {
        sb.append(quote(e.getKey().toString())).append(formatted ? ": " : ":");
      }
      write(e.getValue(), sb, inner);
    }
    // An empty array or object is written as "[]" or "{}" with no line break.
    sb.append(formatted && !first ? "\n" + indent : "").append(list ? ']' : '}');
  }
}
