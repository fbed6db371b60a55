/*
 * A JDBC statement built on StatementBase, which receives the requested type, concurrency and
 * holdability along with a fixed argument.
 */
package cdata.jdbc.github;

import ObroRex.StatementBase;
import ObroRex.DriverConnectionContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class GitHubStatement extends StatementBase implements Statement {

    public GitHubStatement(DriverConnectionContext connectionContext,
                           int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(connectionContext, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public int getResultSetType() throws SQLException {
        // Forward-only is always reported, whatever resultSetType the constructor was given.
        return ResultSet.TYPE_FORWARD_ONLY;
    }
}
