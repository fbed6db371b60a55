package ObroRex;

/**
 * A top-level field of a GraphQL query asked under an alias: alias (namespace) and field name.
 */
public class OrganizationEntry {
  private final String namespace;
  private final String name;

  /**
   * The alias and the name are stored as given, null included.
   */
  public OrganizationEntry(String namespace, String name) {
    this.namespace = namespace;
    this.name = name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getName() {
    return name;
  }
}
