/*
 * Turns a QueryEntity whose first parameter describes the mutation's input argument into a JSON
 * body holding query and variables. The other parameters are split on "/" into paths. Output
 * parameters go into a nested selection map, and input parameters with a non-null value are
 * written into a nested variables object. The selection always starts with clientMutationId.
 */
package ObroRex;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a mutation call: {@code mutation($input: T!){ name(input: $input){ ... } }} with the
 * inputs' values at their paths in the variables (booleans, numbers, lists of a scope type as
 * JSON arrays of the comma-separated values) and the outputs' paths as the selection, an
 * {@code ... on X} step as an inline fragment.
 */
public class MutationEntityBuilder extends EntityBuilder {
  @Override
  public String build(QueryEntity entity, PropertySet values) throws DataException {
    // Parameter 0 supplies the argument name and input type; the loop starts at 1, so it never
    // becomes a field or a variable.
    ParameterMetadata root = entity.getParameters().get(0);
    String argument = root.getProperty("other:argumentName");
    ObjectNode variables = JsonNodeFactory.instance.objectNode();
    Map<String, Object> selection = new LinkedHashMap<String, Object>();
    selection.put("clientMutationId", null);
    for (ParameterMetadata p : entity.getParameters().subList(1, entity.getParameters().size())) {
      String[] steps = p.getParameterName().split("/");
      if (p.getColumnType() == java.sql.DatabaseMetaData.procedureColumnOut) {
        ProviderOperationCaller.addField(selection, steps, 0);
        continue;
      }
      String value = values.get(p.getProperty("other:column"));
      if (value == null) {
        continue;
      }
      ObjectNode parent = variables;
      // Intermediate steps reuse an object already at that name, so paths a/b and a/c end up under
      // one object a.
      for (int i = 0; i < steps.length - 1; i++) {
        parent = parent.has(steps[i]) ? (ObjectNode) parent.get(steps[i]) : parent.putObject(steps[i]);
      }
      String name = steps[steps.length - 1];
      if (p.getTypeName() != null) {
        ArrayNode list = parent.putArray(name);
        // An empty value gives an empty array rather than one empty item; e.g. "x, y" becomes
        // ["x","y"].
        for (String item : value.isEmpty() ? new String[0] : value.split(",")) {
          list.add(item.trim());
        }
      } else if (p.getDataType() == Types.BOOLEAN || p.getDataType() == Types.BIT) {
        parent.put(name, Boolean.parseBoolean(value));
      } else if (ResultSetMetaDataBase.isNumeric(p.getDataType())) {
        // BigDecimal keeps the decimal text exact; a value that is not a number throws
        // NumberFormatException.
        parent.put(name, new BigDecimal(value));
      } else {
        parent.put(name, value);
      }
    }
    StringBuilder query = new StringBuilder("mutation($").append(argument).append(": ")
        .append(root.getProperty("other:inputType")).append(") { ").append(entity.getPath()).append('(')
        .append(argument).append(": $").append(argument).append(") {");
    ProviderOperationCaller.appendFields(query, selection);
    query.append(" } }");
    ObjectNode body = JsonNodeFactory.instance.objectNode();
    body.put("query", query.toString());
    body.set("variables", variables);
    return body.toString();
  }
}
