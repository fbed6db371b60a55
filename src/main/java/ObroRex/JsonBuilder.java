/*
 * Sets string values at slash-separated paths in one JSON object tree, creating intermediate
 * objects on demand; toString gives the whole body built so far.
 */
package ObroRex;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON request body from values set at paths under "/json" ("/json/permission").
 */
public class JsonBuilder {
  private final ObjectNode root = JsonNodeFactory.instance.objectNode();

  public void setValue(String path, String value, ValueType type) {
    // Only the leading "json" step is removed, so "/json/a/b" leaves "a/b".
    String[] steps = StringUtil.split(path.replaceFirst("^/?json/?", ""), true, "/", true);
    ObjectNode node = root;
    for (int i = 0; i < steps.length - 1; i++) {
      // Reusing an existing member lets paths with a common prefix, like /json/a/x and /json/a/y,
      // share the one object a.
      node = node.has(steps[i]) ? (ObjectNode) node.get(steps[i]) : node.putObject(steps[i]);
    }
    node.put(steps[steps.length - 1], value);
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
