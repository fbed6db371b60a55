package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON request body value by value, each at its path below the root "json": segments
 * separated by '/', an element of an array as name[n] (json/properties[0]/value), a new last one as name[].
 */
public class JsonWriter {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private final ObjectNode top = JsonNodeFactory.instance.objectNode();

  /** Puts the value (null: JSON null) as the JsonConstants type, making the objects and arrays on its way. */
  public void put(String path, String value, int valueType) throws ProcessingException {
    // Leading slashes are dropped, so "/json/x" and "json/x" address the same value.
    String[] parts = path.replaceFirst("^/+", "").split("/");
    JsonNode parent = top;
    for (int i = 0; i < parts.length; i++) {
      // This matches "name[n]" or "name[]". An empty name addresses the parent itself.
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*?)\\[(\\d*)\\]$").matcher(parts[i]);
      boolean indexed = m.matches();
      String name = indexed ? m.group(1) : parts[i];
      JsonNode node = name.isEmpty() ? parent : parent.get(name);
      if (indexed) {
        if (!(node instanceof ArrayNode))
          node = ((ObjectNode) parent).putArray(name);
        ArrayNode array = (ArrayNode) node;
        // Empty brackets append. The gap is filled with JSON null, so putting at [3] in an empty
        // array gives [null,null,null,value].
        int index = m.group(2).isEmpty() ? array.size() : Integer.parseInt(m.group(2));
        while (array.size() <= index)
          array.addNull();
        if (i == parts.length - 1) {
          array.set(index, toNode(value, valueType));
          return;
        }
        // An element that is not an object is replaced by an empty object before going deeper.
        if (!(array.get(index) instanceof ObjectNode))
          array.set(index, JsonNodeFactory.instance.objectNode());
        parent = array.get(index);
      } else if (i == parts.length - 1) {
        ((ObjectNode) parent).set(name, toNode(value, valueType));
      } else {
        // An existing value that is not an object is replaced by a new object.
        parent = node instanceof ObjectNode ? node : ((ObjectNode) parent).putObject(name);
      }
    }
  }

  /**
   * STRING is always text. BOOLEAN is false unless the text is "true" in any case. Other values
   * must be JSON text; a NUMBER that is not JSON is kept as text, and any other type throws.
   */
  private static JsonNode toNode(String value, int valueType) throws ProcessingException {
    if (value == null)
      return JsonNodeFactory.instance.nullNode();
    if (valueType == JsonConstants.BOOLEAN)
      return JsonNodeFactory.instance.booleanNode(Boolean.parseBoolean(value));
    if (valueType == JsonConstants.STRING)
      return JsonNodeFactory.instance.textNode(value);
    try {
      return MAPPER.readTree(value);
    } catch (Exception e) {
      if (valueType == JsonConstants.NUMBER)
        return JsonNodeFactory.instance.textNode(value);
      throw new ProcessingException("The value [" + value + "] is not JSON.", e);
    }
  }

  /** The body: the value at "json", or null when nothing was put. */
  @Override
  public String toString() {
    // Only the subtree under "json" is the body.
    JsonNode json = top.get("json");
    return json == null ? null : json.toString();
  }
}
