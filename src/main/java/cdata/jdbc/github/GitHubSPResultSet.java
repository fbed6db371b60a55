/*
 * A stored procedure result set that adds nothing of its own and passes the cursor and context
 * straight to StoredProcedureResultSetBase.
 */
package cdata.jdbc.github;

import ObroRex.StoredProcedureResultSetBase;
import ObroRex.ResultCursor;
import ObroRex.DriverConnectionContext;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GitHubSPResultSet extends StoredProcedureResultSetBase implements ResultSet {
    GitHubSPResultSet(ResultCursor resultCursor, DriverConnectionContext connectionContext) throws SQLException {
        super(resultCursor, connectionContext);
    }

}
