package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps a JSON response to rows. The document is the element "json" and an array stands for
 * repeated elements of its name, so "/json" is each item of a top-level array (or the object
 * itself), "/json/properties" each item of every item's "properties", and "/json/files/%" each
 * member of "files". Every element a repeat path selects becomes one row: a column path
 * ("/json/id", "/json/files/%/type") is read inside the row's own elements along the element
 * paths, else from the first match in the document; a path under another repeat path is not read
 * for this row. "_repeatpath" holds the concrete path of the row's element.
 */
public class ResponseMapper {
  private final ResultWriter writer;
  private final ParseHandler handler;
  private final String[] repeatPaths;
  private Hashtable<String, String> columnPaths = new Hashtable<String, String>();
  private ArrayList<String> elementPaths = new ArrayList<String>();
  private boolean includeAttributes;
  private boolean includeEmpty = true;
  private boolean trimValues;
  private boolean strict;
  private boolean detectArrays = true;
  private boolean detectObjects = true;

  public ResponseMapper(ResultWriter writer, ParseHandler handler, String[] repeatElementPaths) {
    this.writer = writer;
    this.handler = handler;
    this.repeatPaths = repeatElementPaths;
  }

  /** Column path to column name. */
  public void setColumnPaths(Hashtable paths) {
    this.columnPaths = paths;
  }

  public void setValuePaths(Hashtable paths) {
    setColumnPaths(paths);
  }

  /** Also put the row element's values that no column path names, under their member names. */
  public void setIncludeAttributes(boolean includeAttributes) {
    this.includeAttributes = includeAttributes;
  }

  /** Put empty texts too (else the column stays unset). */
  public void setIncludeEmpty(boolean includeEmpty) {
    this.includeEmpty = includeEmpty;
  }

  public void setTrimValues(boolean trimValues) {
    this.trimValues = trimValues;
  }

  /** A column path that the document lacks is an error. */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  /** An array value is put as its JSON text (else as its first item). */
  public void setDetectArrays(boolean detectArrays) {
    this.detectArrays = detectArrays;
  }

  /** An object value is put as its JSON text (else the column stays unset). */
  public void setDetectObjects(boolean detectObjects) {
    this.detectObjects = detectObjects;
  }

  /** The paths whose elements anchor the column paths of a row; all when none are given. */
  public void setElementPaths(ArrayList<String> paths) {
    this.elementPaths = paths;
  }

  /** An element of a row's chain: its node, concrete path and path as the repeat path writes it. */
  private static final class Element {
    final Element parent;
    final Map.Entry<String, JsonNode> entry;
    final String path;
    final String template;

    Element(Element parent, Map.Entry<String, JsonNode> entry, String step) {
      this.parent = parent;
      this.entry = entry;
      this.path = parent == null ? "/json" : parent.path + "/" + entry.getKey();
      this.template = parent == null ? "/json" : parent.template + "/" + step;
    }
  }

  /** Maps the JSON body: one row per repeat element, handed to the handler. */
  public void parse(byte[] json) throws DataException {
    JsonNode doc = JsonNavigator.read(json);
    // Each repeat path is walked from the same roots, so rows come out grouped by repeat path, in
    // the order given.
    for (String repeat : repeatPaths) {
      List<Element> found = new ArrayList<Element>();
      List<Map.Entry<String, JsonNode>> roots = new ArrayList<Map.Entry<String, JsonNode>>();
      // The roots stand for "json": the items of a top-level array, or else the document itself.
      JsonNavigator.expand("json", doc, roots);
      for (Map.Entry<String, JsonNode> root : roots) {
        found.add(new Element(null, root, null));
      }
      String[] steps = JsonNavigator.steps(repeat);
      // A leading "json" step is skipped because the roots already are it. A step that matches
      // nothing leaves no rows.
      for (int s = steps.length > 0 && steps[0].equals("json") ? 1 : 0; s < steps.length; s++) {
        List<Element> next = new ArrayList<Element>();
        for (Element e : found) {
          for (Map.Entry<String, JsonNode> child : JsonNavigator.children(e.entry, steps[s])) {
            next.add(new Element(e, child, steps[s]));
          }
        }
        found = next;
      }
      for (Element e : found) {
        writeRow(repeat, e);
      }
    }
  }

  private void writeRow(String repeat, Element row) throws DataException {
    ArrayList<Element> chain = new ArrayList<Element>();
    // The chain runs from the root to the row's element.
    for (Element e = row; e != null; e = e.parent) {
      chain.add(0, e);
    }
    for (Map.Entry<String, String> c : columnPaths.entrySet()) {
      String path = c.getKey();
      // A path under another repeat path is left unset; that repeat path's rows read it.
      if (!underOwn(path, repeat)) {
        continue;
      }
      JsonNode node = resolve(path, chain);
      // Without strict, a missing element only leaves the column unset.
      if (node == null && strict) {
        throw new DataException("The response has no element at '" + path + "'.");
      }
      put(c.getValue(), node);
    }
    if (includeAttributes && row.entry.getValue().isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> it = row.entry.getValue().fields(); it.hasNext(); ) {
        Map.Entry<String, JsonNode> m = it.next();
        // Only scalar members are put, and only those that no column path already names through
        // the row's template.
        if (m.getValue().isValueNode() && !columnPaths.containsKey(row.template + "/" + m.getKey())) {
          put(m.getKey(), m.getValue());
        }
      }
    }
    // Written last, so a member named "_repeatpath" cannot overwrite it.
    writer.put("_repeatpath", row.path);
    writer.getInput().set("_repeatpath", row.path);
    handler.onRow(writer);
  }

  /** False when the path lies under another repeat path than the row's. */
  private boolean underOwn(String path, String repeat) {
    // A path under the row's own repeat path is read even when another repeat path also covers it,
    // e.g. "/json/files/%/type" for repeat "/json".
    if (path.startsWith(repeat + "/")) {
      return true;
    }
    for (String other : repeatPaths) {
      if (!other.equals(repeat) && path.startsWith(other + "/")) {
        return false;
      }
    }
    return true;
  }

  private JsonNode resolve(String path, List<Element> chain) {
    String[] steps = JsonNavigator.steps(path);
    int s = steps.length > 0 && steps[0].equals("json") ? 1 : 0;
    // The walk follows the row's chain while the next element's template ends with the step and
    // the element paths allow it.
    JsonNode node = chain.get(0).entry.getValue();
    int depth = 1;
    for (; s < steps.length && node != null; s++) {
      Element e = depth < chain.size() ? chain.get(depth) : null;
      if (e != null && e.template.endsWith("/" + steps[s]) && (elementPaths.isEmpty() || elementPaths.contains(e.template))) {
        node = e.entry.getValue();
        depth++;
        continue;
      }
      // Once off the chain, later steps never return to it. Steps "%", "*" and "[..]" take the
      // first child; other steps take the named member.
      depth = chain.size();
      if (steps[s].equals("%") || steps[s].equals("*") || steps[s].startsWith("[")) {
        List<Map.Entry<String, JsonNode>> c = JsonNavigator.children(new AbstractMap.SimpleEntry<String, JsonNode>("", node), steps[s]);
        node = c.isEmpty() ? null : c.get(0).getValue();
      } else {
        node = JsonNavigator.member(node, steps[s]);
      }
    }
    return node;
  }

  private void put(String column, JsonNode node) throws DataException {
    // With array detection off, the first item stands for the array, and an empty array leaves the
    // column unset.
    if (node != null && node.isArray() && !detectArrays) {
      node = node.size() == 0 ? null : node.get(0);
    }
    if (node == null || node.isNull() || (node.isObject() && !detectObjects)) {
      return;
    }
    // Containers become their JSON text and scalars their plain text, so 5 gives "5".
    String value = node.isContainerNode() ? node.toString() : node.asText();
    // Trimming comes before the empty check, so whitespace alone counts as empty.
    if (trimValues) {
      value = value.trim();
    }
    if (!value.isEmpty() || includeEmpty) {
      writer.put(column, value);
    }
  }

  /** Drops the mappings; the mapper is not used again. */
  public void close() {
    // An empty map rather than null, so any later row writes no columns instead of failing.
    columnPaths = new Hashtable<String, String>();
  }
}
