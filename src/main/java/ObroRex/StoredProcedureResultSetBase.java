package ObroRex;

import java.sql.SQLException;

/**
 * Base of the result sets of stored procedures (EXEC): their output rows, read like any result.
 */
public abstract class StoredProcedureResultSetBase extends ResultSetBase {
  /**
   * The cursor supplies the procedure's output rows, and ResultSetBase reads them.
   */
  protected StoredProcedureResultSetBase(ResultCursor cursor, DriverConnectionContext context) throws SQLException {
    super(cursor, context);
  }
}
