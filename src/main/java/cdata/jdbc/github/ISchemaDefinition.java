/*
 * Lists schema names and returns the definition text of one named schema.
 */
package cdata.jdbc.github;

import java.util.List;

public interface ISchemaDefinition {
    List<String> listSchemas();

    String getSchema(String schema) throws Exception;
}
