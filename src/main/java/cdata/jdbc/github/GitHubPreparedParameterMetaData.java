package cdata.jdbc.github;

import ObroRex.ContextConfig;
import ObroRex.ParameterInfo;
import ObroRex.AbstractParameterMetaData;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Parameter metadata for prepared statements; all behaviour comes from the base class over the
 * given parameter list and column set.
 */
public class GitHubPreparedParameterMetaData extends AbstractParameterMetaData implements ParameterMetaData {

    public GitHubPreparedParameterMetaData(List<ParameterInfo> parameters, ContextConfig columns)
            throws SQLException {
        super(parameters, columns);
    }
}
