package ObroRex;

/**
 * A request for an operation (a stored procedure) of a service: its catalog (service), schema
 * (version) and name.
 */
public class Request {
  private final String service;
  private final String version;
  private final String operationName;

  private Request(String service, String version, String operationName) {
    this.service = service;
    this.version = version;
    this.operationName = operationName;
  }

  /** The procedure the request calls. */
  public TableName getProcedure() {
    // Built anew on each call: service is the catalog, version the schema, operationName the name.
    return TableName.builder(service, version, operationName).build();
  }

  public static class Builder {
    private final String service;
    private final String version;
    private final String operationName;

    /**
     * Values are kept as given; none is checked for null or emptiness.
     */
    public Builder(String service, String version, String operationName) {
      this.service = service;
      this.version = version;
      this.operationName = operationName;
    }

    public Request build() {
      return new Request(service, version, operationName);
    }
  }
}
