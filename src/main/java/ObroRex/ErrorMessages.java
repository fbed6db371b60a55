package ObroRex;

/**
 * Texts the provider reports its limits with.
 */
public class ErrorMessages {
  /** The criteria the provider's requests take; the engine evaluates the rest. */
  public static final String CAPABILITY_CRITERIA = "=,<>,>,>=,<,<=,IN,AND";

  /**
   * Shown when a filter on these columns cannot go to the server.
   */
  public static final String CUSTOM_PROPERTY_FILTER =
      "The Name, Value and RepositoryName columns of RepositoryCustomPropertyValues cannot be filtered by the server.";
}
