package ObroRex;

import java.util.ArrayList;

/**
 * SQL helpers of the provider: system table names and the columns of a statement's scope.
 */
public class SqlUtil {
  /** Whether the name is a system table's (sys_tables, sys_schemas ...). */
  public static boolean isSystemName(String name) {
    // The prefix test ignores case, so "SYS_TABLES" matches too.
    return StringUtil.startsWithIgnoreCase(name, "sys_");
  }

  /** Adds the column references among the items. */
  public static void collectColumns(ColumnCollection items, ArrayList<Element> columns) {
    // Only items that are themselves column references are added; references inside expressions
    // are not.
    for (Element e : items) {
      if (e instanceof ColumnReference) {
        columns.add(e);
      }
    }
  }
}
