package ObroRex;

/**
 * A SELECT statement, under the name the query builders use.
 */
public class SelectQuery extends SelectStatement {
  public SelectQuery(SqlStatement parent) {
    super(parent);
  }
}
