package ObroRex;

/**
 * Lists the items of the entity a scope names, from a source of config nodes.
 */
public interface ListingProvider {
  /**
   * The scope selects the entity whose items are listed.
   */
  ParameterList<Element> list(ListingContext context, ConfigSource configSource, ParentScope scope) throws Exception;
}
