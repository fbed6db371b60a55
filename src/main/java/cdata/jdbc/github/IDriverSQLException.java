/*
 * Queries over a driver exception's error records: lookup by source, code or property, text
 * formatting, visiting, and the underlying DriverErrorDetails.
 */
package cdata.jdbc.github;

import ObroRex.DriverErrorDetails;

public interface IDriverSQLException {
    boolean containsErrorSource(String source);

    int getErrorCodeFromSource(String source);

    boolean containsErrorCode(int code);

    String findErrorProperty(String name);

    String formatErrorRecords();

    void visit(Object visitor) throws Exception;

    DriverErrorDetails unwrap();
}
