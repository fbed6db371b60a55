package ObroRex;

/**
 * Writes the GraphQL request that calls an entity, with its input values.
 */
public abstract class EntityBuilder {
  /** The request body ({@code query} and {@code variables}) calling the entity with the values by name. */
  public abstract String build(QueryEntity entity, PropertySet values) throws DataException;
}
