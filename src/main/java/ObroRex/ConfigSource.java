package ObroRex;

/**
 * The config nodes (columns) of entities, found by catalog, schema and name.
 */
public interface ConfigSource {
  Iterable<ConfigNode> findConfigNodes(String catalog, String schema, String name) throws Exception;
}
