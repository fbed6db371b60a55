package ObroRex;

/**
 * The operation of a statement. The constants are QueryType instances, so both names give the
 * same object.
 */
public class SqlOperation {
  /**
   * Each constant is a single shared object; callers compare operations with == and !=, so the
   * constants must not be recreated.
   */
  public static final QueryType SELECT = new QueryType("SELECT");
  public static final QueryType INSERT = new QueryType("INSERT");
  public static final QueryType UPSERT = new QueryType("UPSERT");
  public static final QueryType UPDATE = new QueryType("UPDATE");
  public static final QueryType DELETE = new QueryType("DELETE");
  public static final QueryType EXECUTE = new QueryType("EXECUTE");
  public static final QueryType UNKNOWN = new QueryType("UNKNOWN");

  private final String name;

  SqlOperation(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
