package ObroRex;

import ObroRex.IntrospectionSchema.TypeDef;
import ObroRex.IntrospectionSchema.TypeRef;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The schema a GraphQL endpoint reports: the introspection query is sent on the request given,
 * with type references read through the given number of wrapper levels, and its types are kept
 * by name.
 */
public class Introspection {
  private static final ObjectMapper JSON = new ObjectMapper();
  private final Hashtable<String, TypeDef> types = new Hashtable<String, TypeDef>();
  private TypeDef queryType;
  private TypeDef mutationType;

  /** Sends the introspection query; with {@code deprecated} the deprecated fields are listed too. */
  public Introspection(TestContext request, int depth, boolean deprecated) throws DataException {
    // Each level wraps the reference once more in ofType. Depth 2 gives "kind name ofType { kind
    // name ofType { kind name } }". A type wrapped deeper than depth reads with a null name.
    StringBuilder ref = new StringBuilder("kind name");
    for (int i = 0; i < depth; i++) {
      ref.insert(0, "kind name ofType { ").append(" }");
    }
    String fields = "fields(includeDeprecated: " + deprecated + ")";
    String query = "query { __schema { queryType { name } mutationType { name } types { name " + fields
        + " { name args { name type { " + ref + " } } type { " + ref + " } } inputFields { name type { " + ref
        + " } } interfaces { " + ref + " } possibleTypes { " + ref + " } } } }";
    JsonNode schema = GraphQlQuery.post(request, JSON.createObjectNode().put("query", query)).path("__schema");
    for (JsonNode t : schema.path("types")) {
      TypeDef type = new TypeDef(t);
      // Keys are lower-cased with Locale.ROOT, so lookups ignore case whatever the default locale
      // is. A later type of the same name replaces an earlier one.
      types.put(type.getName().toLowerCase(Locale.ROOT), type);
    }
    // asText(null) gives null for a missing or null entry, such as a schema without mutations, and
    // getTypeByName returns null for it.
    queryType = getTypeByName(schema.path("queryType").path("name").asText(null));
    mutationType = getTypeByName(schema.path("mutationType").path("name").asText(null));
  }

  public TypeDef getQueryType() {
    return queryType;
  }

  public TypeDef getMutationType() {
    return mutationType;
  }

  /** The named type a reference leads to, or null. */
  public TypeDef getType(TypeRef ref) {
    return ref == null ? null : getTypeByName(ref.getName());
  }

  public TypeDef getTypeByName(String name) {
    return name == null ? null : types.get(name.toLowerCase(Locale.ROOT));
  }
}
