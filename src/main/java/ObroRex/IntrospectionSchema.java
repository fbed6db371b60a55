package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;

/**
 * The types of a GraphQL schema as its introspection reports them. Lists are never null.
 */
public class IntrospectionSchema {
  /** A type reference, read through its NON_NULL and LIST wrappers to the named type. */
  public static class TypeRef {
    private final String name;

    TypeRef(JsonNode node) {
      JsonNode t = node;
      // A wrapper (NON_NULL, LIST) reports a JSON null name and nests its type in ofType. A node
      // with no name field is missing rather than null, so the loop stops there too.
      while (t != null && t.path("name").isNull() && t.has("ofType")) {
        t = t.get("ofType");
      }
      // Null when the chain ends before a named level, as with too shallow an introspection query.
      this.name = t == null ? null : t.path("name").asText(null);
    }

    /** The name of the named type. */
    public String getName() {
      return name;
    }
  }

  /** An argument of a field, or an input field of an input type. */
  public static class ArgDef {
    private final String name;
    private final TypeRef type;

    ArgDef(JsonNode node) {
      // asText() gives "" for a missing name, never null.
      this.name = node.path("name").asText();
      this.type = new TypeRef(node.path("type"));
    }

    public String getName() {
      return name;
    }

    public TypeRef getType() {
      return type;
    }
  }

  /** A field with its arguments and type. */
  public static class FieldDef {
    private final String name;
    private final TypeRef type;
    /**
     * The getters hand out these lists themselves, so a caller's changes show in the definition.
     */
    private final ArrayList<ArgDef> arguments = new ArrayList<ArgDef>();

    FieldDef(JsonNode node) {
      this.name = node.path("name").asText();
      this.type = new TypeRef(node.path("type"));
      for (JsonNode a : node.path("args")) {
        arguments.add(new ArgDef(a));
      }
    }

    public String getName() {
      return name;
    }

    public TypeRef getType() {
      return type;
    }

    public ArrayList<ArgDef> getArguments() {
      return arguments;
    }
  }

  /** A named type: its fields, input fields, interfaces and possible types. */
  public static class TypeDef {
    private final String name;
    private final ArrayList<FieldDef> fields = new ArrayList<FieldDef>();
    private final ArrayList<ArgDef> inputFields = new ArrayList<ArgDef>();
    private final ArrayList<TypeRef> interfaces = new ArrayList<TypeRef>();
    private final ArrayList<TypeRef> possibleTypes = new ArrayList<TypeRef>();

    TypeDef(JsonNode node) {
      this.name = node.path("name").asText();
      // path() yields a missing node for an absent list, and a JSON null iterates as empty too, so
      // each list stays empty rather than null.
      for (JsonNode f : node.path("fields")) {
        fields.add(new FieldDef(f));
      }
      for (JsonNode f : node.path("inputFields")) {
        inputFields.add(new ArgDef(f));
      }
      for (JsonNode t : node.path("interfaces")) {
        interfaces.add(new TypeRef(t));
      }
      for (JsonNode t : node.path("possibleTypes")) {
        possibleTypes.add(new TypeRef(t));
      }
    }

    public String getName() {
      return name;
    }

    public ArrayList<FieldDef> getFields() {
      return fields;
    }

    public ArrayList<ArgDef> getInputFields() {
      return inputFields;
    }

    public ArrayList<TypeRef> getInterfaces() {
      return interfaces;
    }

    public ArrayList<TypeRef> getPossibleTypes() {
      return possibleTypes;
    }
  }
}
