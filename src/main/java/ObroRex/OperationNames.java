package ObroRex;

import java.util.Locale;

/**
 * The names of the definition attributes that describe an operation, such as
 * {@code other:insertMutationName} and the column's {@code other:insertpath}.
 */
public class OperationNames {
  /** Which attribute of the operation. */
  public enum KeyKind {
    /** The table's mutation name. */
    NAME,
    /** The column's input path. */
    PATH
  }

  public static String getKey(SqlOperation operation, KeyKind kind) {
    // Lower-cased with Locale.ROOT so the key does not change with the default locale. For
    // example, INSERT gives other:insertMutationName or other:insertpath.
    String op = operation.toString().toLowerCase(Locale.ROOT);
    return kind == KeyKind.NAME ? "other:" + op + "MutationName" : "other:" + op + "path";
  }
}
