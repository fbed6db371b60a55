package ObroRex;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the JSON-like attributes of the definitions (single quotes allowed), such as
 * {@code other:possiblePaths} = {'path':'/repository/labels/edges/node','Name':{'path':'/repository/label'}}
 * and {@code other:requiredArguments} = {'arguments':[{'name':'type','value':'ISSUE',...}]}. An
 * object is read as a property set whose names are the dotted paths of its values, in order
 * ("path", "Name.path").
 */
public class ArgumentParser {
  /**
   * Single quotes and unquoted field names are allowed, as the definition attributes use them.
   */
  private static final ObjectMapper JSON = JsonMapper.builder().enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
      .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES).build();

  /** The object's values under their dotted paths; an empty set for empty text. */
  public static PropertySet parse(String text) throws DataException {
    PropertySet set = PropertySets.create();
    // Empty text gives an empty set without parsing.
    if (!StringUtil.isEmpty(text)) {
      flatten(read(text), "", set);
    }
    return set;
  }

  /** The possible paths of the definition, or null when it has none. */
  public static PropertySet readProperties(QueryDefinition definition) throws DataException {
    String paths = definition.getProperty("other:possiblePaths");
    // An empty attribute gives null; parseTable turns that into an empty set.
    return StringUtil.isEmpty(paths) ? null : parse(paths);
  }

  public static PropertySet parseTable(QueryDefinition definition) throws DataException {
    PropertySet set = readProperties(definition);
    return set == null ? PropertySets.create() : set;
  }

  /** The items of the object's first list member (such as 'arguments'), each as a property set. */
  public static ArrayList<PropertySet> parseList(String text) throws DataException {
    ArrayList<PropertySet> list = new ArrayList<PropertySet>();
    if (!StringUtil.isEmpty(text)) {
      JsonNode node = read(text);
      // Only the first array-valued member counts: {'arguments':[{'name':'type'}]} gives one set
      // with name=type. Later members are not read.
      for (Iterator<JsonNode> it = node.elements(); it.hasNext();) {
        JsonNode member = it.next();
        if (member.isArray()) {
          for (JsonNode item : member) {
            PropertySet set = PropertySets.create();
            flatten(item, "", set);
            list.add(set);
          }
          break;
        }
      }
    }
    return list;
  }

  public static ArrayList<PropertySet> parseArguments(String text) throws DataException {
    return parseList(text);
  }

  private static JsonNode read(String text) throws DataException {
    try {
      return JSON.readTree(text);
    } catch (Exception e) {
      // Any parse failure becomes a DataException carrying the text.
      throw new DataException("The definition attribute is not valid: " + text, e);
    }
  }

  private static void flatten(JsonNode node, String prefix, PropertySet set) {
    if (node.isObject()) {
      for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
        Map.Entry<String, JsonNode> e = it.next();
        // Nested keys join with dots: {'Name':{'path':'x'}} gives Name.path=x.
        flatten(e.getValue(), prefix.isEmpty() ? e.getKey() : prefix + "." + e.getKey(), set);
      }
    } else if (node.isArray()) {
      // Array items share the prefix, so each adds another value under the same name.
      for (JsonNode item : node) {
        flatten(item, prefix, set);
      }
    } else if (!node.isNull()) {
      set.add(prefix, node.asText());
    }
  }
}
