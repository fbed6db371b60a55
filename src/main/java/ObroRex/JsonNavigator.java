package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON document (a Jackson tree) with a cursor moved by paths. The document is the element
 * "json": a path is "/" or "/json" followed by steps, each a member name, "[i]" (the i-th child,
 * from 1), "name[i]" (the i-th item of an array member), "[]" (the items of the array at hand) or
 * "*" (the first child). A name step on an array goes into its first item holding that member.
 */
public class JsonNavigator {
  /**
   * Shared by every instance and used by read for byte input.
   */
  static final ObjectMapper JSON = new ObjectMapper();

  private final Hashtable<String, String> settings = new Hashtable<String, String>();
  private boolean enabled = true;
  private String input;
  private JsonNode root;
  private JsonNode current;
  private String currentName = "json";
  private String path = "/json";

  public JsonNavigator() {
  }

  public JsonNavigator(String input) {
    this.input = input;
  }

  /** Drops the input, the document and the settings. */
  public void reset() {
    settings.clear();
    input = null;
    root = null;
    current = null;
    currentName = "json";
    path = "/json";
  }

  /** A disabled navigator ignores its input. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * "Name=Value" sets a setting and returns its value; "Name" returns the setting. CacheContent=False
   * drops the input text once it is parsed; BuildDom=False keeps no document after parsing.
   */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      // Names are lower-cased the same way on put and get, so they match in any case. Values keep
      // their case.
      return settings.get(setting.trim().toLowerCase());
    }
    String value = setting.substring(eq + 1).trim();
    settings.put(setting.substring(0, eq).trim().toLowerCase(), value);
    return value;
  }

  public void setBuildDom(boolean buildDom) {
    config("BuildDom=" + buildDom);
  }

  /**
   * Neither parses nor drops the current document. selectPath parses only when no document is
   * held, so the old one stays in use until parse is called.
   */
  public void setInput(String input) {
    this.input = input;
  }

  /** Takes the text and parses it at once. */
  public void setJson(String json) {
    setInput(json);
    parse();
  }

  /** Parses the input; the cursor stands on the document. A syntax error is unchecked. */
  public void parse() {
    // When disabled or without input, the document and the cursor stay as they were.
    if (!enabled || input == null) {
      return;
    }
    try {
      root = JSON.readTree(input);
    } catch (IOException e) {
      // Unchecked, so selectPath and setPath can throw it too through their lazy parse.
      throw new UncheckedIOException("The JSON text is not valid: " + e.getMessage(), e);
    }
    // With the input dropped, selectPath can no longer reparse later.
    if ("false".equalsIgnoreCase(settings.get("cachecontent"))) {
      input = null;
    }
    current = root;
    currentName = "json";
    path = "/json";
    // The cursor is cleared too, so the value getters give "" and the counts 0. If the input is
    // kept, each selectPath parses again, clears again and fails.
    if ("false".equalsIgnoreCase(settings.get("builddom"))) {
      root = null;
      current = null;
    }
  }

  /** Moves the cursor; a path that leads nowhere throws IllegalArgumentException. */
  public void setPath(String path) {
    if (!selectPath(path)) {
      throw new IllegalArgumentException("The JSON path '" + path + "' does not exist.");
    }
  }

  public void setXPath(String path) {
    setPath(path);
  }

  /** Moves the cursor when the path leads to a node, and tells whether it did. */
  public boolean selectPath(String path) {
    // Parses lazily on first use.
    if (root == null && input != null) {
      parse();
    }
    if (root == null || path == null) {
      return false;
    }
    // Paths are absolute: every call starts at the document, not at the cursor.
    JsonNode node = root;
    String name = "json";
    StringBuilder canonical = new StringBuilder("/json");
    String[] steps = steps(path);
    for (int s = 0; s < steps.length; s++) {
      String step = steps[s];
      // Only a leading "json" names the document; a later "json" is an ordinary member.
      if (s == 0 && step.equals("json")) {
        continue;
      }
      int bracket = step.indexOf('[');
      String member = bracket < 0 ? step : step.substring(0, bracket);
      if (!member.isEmpty()) {
        // "*" takes the first member of an object or the first item of an array.
        if (member.equals("*")) {
          Map.Entry<String, JsonNode> first = childAt(node, name, 1);
          node = first == null ? null : first.getValue();
          name = first == null ? null : first.getKey();
        } else {
          node = member(node, member);
          name = member;
        }
      }
      // "name[]" leaves the node as it is. "items[2]" on ["a","b","c"] gives "b", named "items".
      // "[0]" fails, and a non-number throws NumberFormatException.
      if (node != null && bracket >= 0 && !step.equals(member + "[]")) {
        Map.Entry<String, JsonNode> child = childAt(node, name, index(step.substring(bracket)));
        node = child == null ? null : child.getValue();
        name = child == null ? null : child.getKey();
      }
      // A failed step leaves the cursor and path unchanged.
      if (node == null) {
        return false;
      }
      // The stored path keeps the steps as written, always under /json: "/a" and "/json/a" both
      // become "/json/a".
      canonical.append('/').append(step);
    }
    current = node;
    currentName = name;
    this.path = canonical.toString();
    return true;
  }

  public String getPath() {
    return path;
  }

  /** The path of the cursor's parent. */
  public String parentPath() {
    int i = path.lastIndexOf('/');
    // "/json" gives "/", and "/json/a[2]" gives "/json" because the whole step is dropped.
    return i <= 0 ? "/" : path.substring(0, i);
  }

  /** The element name at the cursor: the member name, an array's name for its items, "json" for the document. */
  public String elementName() {
    return currentName;
  }

  public String currentName() {
    return elementName();
  }

  public String getCurrentName() {
    return elementName();
  }

  /** 0 object, 1 array, 2 a value. */
  public int nodeType() {
    // No document also reads as a value (2).
    return current == null ? 2 : current.isObject() ? 0 : current.isArray() ? 1 : 2;
  }

  /** The text of a value at the cursor; "" for an object or array. */
  public String elementValue() {
    // A JSON null reads as "null", and a number as its text.
    return current == null || current.isContainerNode() ? "" : current.asText();
  }

  public String getText() {
    return elementValue();
  }

  /** The JSON text at the cursor: a string keeps its quotes, null is "null". */
  public String elementJson() {
    // Null without a document, unlike elementValue's "".
    return current == null ? null : current.toString();
  }

  /** The number of children (members or items) at the cursor. */
  public int size() {
    return current == null ? 0 : current.size();
  }

  public int getCount() {
    return size();
  }

  public int getNodeCount() {
    return size();
  }

  /** The name of the i-th child (from 0). */
  public String nameAt(int i) {
    // Items of an array are named after the array; members keep their own names.
    Map.Entry<String, JsonNode> child = childAt(current, currentName, i + 1);
    return child == null ? null : child.getKey();
  }

  public String getNodeName(int i) {
    return nameAt(i);
  }

  /** The JSON text of the i-th child (from 0): a string keeps its quotes. */
  public String valueAt(int i) {
    Map.Entry<String, JsonNode> child = childAt(current, currentName, i + 1);
    return child == null ? null : child.getValue().toString();
  }

  /** The members of the object at the cursor that hold a value (not an object or array). */
  private List<Map.Entry<String, JsonNode>> attributes() {
    List<Map.Entry<String, JsonNode>> r = new ArrayList<Map.Entry<String, JsonNode>>();
    if (current != null && current.isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> it = current.fields(); it.hasNext(); ) {
        Map.Entry<String, JsonNode> e = it.next();
        // A JSON null counts as an attribute, with the value "null".
        if (e.getValue().isValueNode()) {
          r.add(e);
        }
      }
    }
    return r;
  }

  public int getAttributeCount() {
    return attributes().size();
  }

  public String getAttributeName(int i) {
    return attributes().get(i).getKey();
  }

  public String getAttributeValue(int i) {
    return attributes().get(i).getValue().asText();
  }

  static String[] steps(String path) {
    ArrayList<String> r = new ArrayList<String>();
    // Empty pieces from leading, doubled or trailing slashes are dropped: "//a/" gives ["a"].
    for (String s : path.split("/")) {
      if (!s.isEmpty()) {
        r.add(s);
      }
    }
    return r.toArray(new String[0]);
  }

  /** The number in a "[i]" step; 0 when there is none. */
  private static int index(String step) {
    // Expects a "[...]" step. Spaces are trimmed, so "[ 2 ]" is 2, and "[]" gives 0, which childAt
    // rejects.
    String n = step.substring(1, step.length() - 1).trim();
    return n.isEmpty() ? 0 : Integer.parseInt(n);
  }

  /** The member of an object, or of the first item of an array that has it. */
  static JsonNode member(JsonNode node, String name) {
    // Searches items depth-first, nested arrays included. The first item that has the member wins.
    if (node != null && node.isArray()) {
      for (JsonNode item : node) {
        JsonNode m = member(item, name);
        if (m != null) {
          return m;
        }
      }
      return null;
    }
    // get returns null for a missing member and for any name on a value node.
    return node == null ? null : node.get(name);
  }

  /** The i-th child (from 1) with its name: a member of an object, or an item of an array (named as the array). */
  static Map.Entry<String, JsonNode> childAt(JsonNode node, String name, int i) {
    // i counts from 1. Zero, a negative number or a value past the end gives null.
    if (node == null || i < 1 || i > node.size()) {
      return null;
    }
    if (node.isArray()) {
      return new AbstractMap.SimpleEntry<String, JsonNode>(name, node.get(i - 1));
    }
    // Objects have no lookup by position, so the iterator is stepped i - 1 times. The bounds check
    // above keeps it from running out.
    Iterator<Map.Entry<String, JsonNode>> it = node.fields();
    for (int k = 1; k < i; k++) {
      it.next();
    }
    return it.hasNext() ? it.next() : null;
  }

  /**
   * The elements a step selects under an element, arrays taken as repeated elements of their
   * name: a member name, "%" or "*" (every member), "[i]" (the i-th child) or "[]" (the element).
   */
  static List<Map.Entry<String, JsonNode>> children(Map.Entry<String, JsonNode> element, String step) {
    List<Map.Entry<String, JsonNode>> r = new ArrayList<Map.Entry<String, JsonNode>>();
    JsonNode node = element.getValue();
    // After expand, an element is never an array, so "[]" keeps it as the single result.
    if (step.equals("[]")) {
      r.add(element);
    } else if (step.startsWith("[")) {
      // On an object, "[2]" picks its second member; if that is an array, every item of it is
      // selected.
      Map.Entry<String, JsonNode> child = childAt(node, element.getKey(), index(step));
      if (child != null) {
        expand(child.getKey(), child.getValue(), r);
      }
    } else if (node.isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
        Map.Entry<String, JsonNode> e = it.next();
        // "%" and "*" match every member. Otherwise the name must match exactly, case included.
        if (step.equals("%") || step.equals("*") || step.equals(e.getKey())) {
          expand(e.getKey(), e.getValue(), r);
        }
      }
    }
    return r;
  }

  /** Adds the value as an element of the name; an array adds each of its items. */
  static void expand(String name, JsonNode value, List<Map.Entry<String, JsonNode>> out) {
    // Nested arrays flatten all the way: [[1,2],3] gives three elements of the same name.
    if (value.isArray()) {
      for (JsonNode item : value) {
        expand(name, item, out);
      }
    } else {
      out.add(new AbstractMap.SimpleEntry<String, JsonNode>(name, value));
    }
  }

  /** Every element the path selects in the document ("/json/errors/message": each error's message). */
  static List<Map.Entry<String, JsonNode>> selectAll(JsonNode document, String path) {
    List<Map.Entry<String, JsonNode>> found = new ArrayList<Map.Entry<String, JsonNode>>();
    // The document itself is the starting element, or each of its items if it is an array.
    expand("json", document, found);
    String[] steps = steps(path);
    // Skips a leading "json" step. Each step maps all current elements in order, so
    // {"errors":[{"message":"a"},{"message":"b"}]} with "/json/errors/message" gives a, then b.
    for (int s = steps.length > 0 && steps[0].equals("json") ? 1 : 0; s < steps.length; s++) {
      List<Map.Entry<String, JsonNode>> next = new ArrayList<Map.Entry<String, JsonNode>>();
      for (Map.Entry<String, JsonNode> e : found) {
        next.addAll(children(e, steps[s]));
      }
      found = next;
    }
    return found;
  }

  /** Parses JSON bytes (UTF-8) into a tree. */
  static JsonNode read(byte[] json) throws DataException {
    try {
      // A syntax error becomes a checked DataException here, unlike parse, which throws unchecked.
      return JSON.readTree(json);
    } catch (IOException e) {
      throw new DataException("The response is not valid JSON: " + e.getMessage(), e);
    }
  }
}
