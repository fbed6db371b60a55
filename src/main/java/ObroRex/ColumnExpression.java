package ObroRex;

/**
 * A column as one side of a condition a scan can take over.
 */
public interface ColumnExpression {
  /**
   * The column's name, as the condition refers to it.
   */
  String getName();
}
