package ObroRex;

/**
 * A table as a statement names it.
 */
public interface TableRef {
  String getName();

  /** The table's own name. */
  default String getSourceName() {
    return getName();
  }

  /** The schema the table is in. */
  String getTableName();
}
