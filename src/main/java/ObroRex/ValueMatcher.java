package ObroRex;

/**
 * The table the current thread's scan reads, to tell whether a reference names it.
 */
public final class ValueMatcher {
  /**
   * Per thread, so concurrent scans of different tables never see each other's table.
   */
  private static final ThreadLocal<TableName> CURRENT = new ThreadLocal<TableName>();

  private ValueMatcher() {
  }

  static void setCurrent(TableName table) {
    CURRENT.set(table);
  }

  /** Whether the parts name the current table; absent parts match any. */
  public static boolean matchesTable(String catalog, String schema, String table) {
    TableName t = CURRENT.get();
    // With no current table set, nothing matches. The table part is always checked; catalog and
    // schema are compared only when both sides give one.
    return t != null && StringUtil.matchesIgnoreCase(table, t.getName())
        && (catalog == null || t.getCatalog() == null || catalog.equalsIgnoreCase(t.getCatalog()))
        && (schema == null || t.getSchema() == null || schema.equalsIgnoreCase(t.getSchema()));
  }
}
