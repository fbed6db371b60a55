/*
 * Result set column metadata that passes the connection context, the runtime column array and the
 * parent scope unchanged to ResultSetMetaDataBase, which supplies every method.
 */
package cdata.jdbc.github;

import ObroRex.ResultSetMetaDataBase;
import ObroRex.ParentScope;
import ObroRex.DriverConnectionContext;
import ObroRex.RuntimeColumn;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class GitHubResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {
    GitHubResultSetMetaData(DriverConnectionContext connectionContext, RuntimeColumn[] columns, ParentScope parentScope) throws SQLException {
        super(connectionContext, columns, parentScope);
    }
}
