/*
 * A result set that adds no behaviour of its own and passes the cursor and connection context
 * straight to ResultSetBase.
 */
package cdata.jdbc.github;

import ObroRex.ResultCursor;
import ObroRex.DriverConnectionContext;
import ObroRex.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GitHubResultSet extends ResultSetBase implements ResultSet {
    GitHubResultSet(ResultCursor resultCursor, DriverConnectionContext connectionContext) throws SQLException {
        super(resultCursor, connectionContext);
    }

}
