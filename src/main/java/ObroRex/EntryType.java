package ObroRex;

/**
 * Where a row key entry's value comes from: the WHERE (criteria), the assigned columns, a table
 * row (sorted by the operation) or nowhere. The constants are ValueLocation instances, so both
 * names give the same object.
 */
public class EntryType {
  /**
   * The constants are ValueLocation instances, so compare them by identity.
   */
  public static final ValueLocation NONE = new ValueLocation("NONE");
  public static final ValueLocation CRITERIA = new ValueLocation("CRITERIA");
  public static final ValueLocation COLUMNS = new ValueLocation("COLUMNS");
  public static final ValueLocation TABLE = new ValueLocation("TABLE");

  private final String name;

  /**
   * The constructor is package-private, so other packages cannot add entries.
   */
  EntryType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
