/*
 * Carries a driver failure as an SQLException whose error records are built by DriverErrorDetails
 * from the cause chain, or from this exception itself when there is no cause. The lookup methods
 * scan those records outermost first and stop at the first match. visit replays them to a visitor
 * in the same order.
 */
package ObroRex;

import cdata.jdbc.github.IDriverExceptionVisitor;
import cdata.jdbc.github.IDriverSQLException;
import java.sql.SQLException;

/**
 * The SQLException the driver throws; its error records can be searched, formatted and visited.
 */
public class DriverSQLException extends SQLException implements IDriverSQLException {
  private final DriverErrorDetails details;

  public DriverSQLException(String message, String sqlState, int code, Throwable cause) {
    super(message, sqlState, code, cause);
    // With no cause the records start at this exception. Its record then has code 0, because this
    // class is neither a DataException nor a PacketException, even when a non-zero code is passed
    // here.
    details = new DriverErrorDetails(cause == null ? this : cause, sqlState);
  }

  @Override
  public boolean containsErrorSource(String source) {
    // Integer.MIN_VALUE is the not-found mark, so a source whose first record carries that code
    // reads as absent.
    return getErrorCodeFromSource(source) != Integer.MIN_VALUE;
  }

  /** The code of the first record from that source, or Integer.MIN_VALUE if there is none. */
  @Override
  public int getErrorCodeFromSource(String source) {
    for (DriverErrorDetails.Record r : details.getRecords()) {
      // Sources match ignoring case; for example, "sql" finds a record of the SQL category.
      if (r.source.equalsIgnoreCase(source)) {
        return r.code;
      }
    }
    return Integer.MIN_VALUE;
  }

  @Override
  public boolean containsErrorCode(int code) {
    for (DriverErrorDetails.Record r : details.getRecords()) {
      if (r.code == code) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String findErrorProperty(String name) {
    // DriverErrorDetails fills only RetryDelay, and only for retryable DataExceptions. Other names
    // give null unless a record's map was filled elsewhere.
    for (DriverErrorDetails.Record r : details.getRecords()) {
      if (r.properties.containsKey(name)) {
        return r.properties.get(name);
      }
    }
    return null;
  }

  @Override
  public String formatErrorRecords() {
    StringBuilder sb = new StringBuilder();
    for (DriverErrorDetails.Record r : details.getRecords()) {
      // One line per record, for example "[SQL 42] text" followed by a newline.
      sb.append('[').append(r.source).append(' ').append(r.code).append("] ").append(r.message).append('\n');
    }
    return sb.toString();
  }

  /** Calls an IDriverExceptionVisitor with the error code and then each record, outermost first. */
  @Override
  public void visit(Object visitor) throws Exception {
    // Visitors of other types are ignored without error.
    if (!(visitor instanceof IDriverExceptionVisitor)) {
      return;
    }
    IDriverExceptionVisitor v = (IDriverExceptionVisitor) visitor;
    // The first call carries this exception's own code, which can differ from the codes in the
    // records.
    v.exceptionInfo(String.valueOf(getErrorCode()));
    for (DriverErrorDetails.Record r : details.getRecords()) {
      v.nextRecordFromTop(r.source, r.code, r.sqlState, r.message, r.properties);
    }
  }

  @Override
  public DriverErrorDetails unwrap() {
    return details;
  }
}
