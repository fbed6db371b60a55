package ObroRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The error records behind a driver SQLException, outermost first: one per exception in the
 * cause chain, with its source, code, SQL state, message and properties.
 */
public class DriverErrorDetails {
  /** One error record. */
  public static class Record {
    public final String source;
    public final int code;
    public final String sqlState;
    public final String message;
    public final Map<String, String> properties = new HashMap<String, String>();

    Record(String source, int code, String sqlState, String message) {
      this.source = source;
      this.code = code;
      this.sqlState = sqlState;
      this.message = message;
    }
  }

  private final List<Record> records = new ArrayList<Record>();

  /** Records the chain of e: DataExceptions by category and code, others by class name. */
  public DriverErrorDetails(Throwable e, String sqlState) {
    // A throwable whose cause is itself ends the walk instead of repeating it.
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      String source = t.getClass().getSimpleName();
      int code = 0;
      if (t instanceof DataException) {
        // The source is the category name (for example SQL), so lookups by source match
        // categories.
        source = ((DataException) t).getCategory().name();
        code = ((DataException) t).getCode();
      } else if (t instanceof PacketException) {
        code = ((PacketException) t).getCode();
      }
      // Every record carries the SQL state of the outer exception.
      Record r = new Record(source, code, sqlState, t.getMessage());
      // Only retryable DataExceptions get RetryDelay, stored as decimal text.
      if (t instanceof DataException && ((DataException) t).isRetryable()) {
        r.properties.put("RetryDelay", String.valueOf(((DataException) t).getRetryDelay()));
      }
      records.add(r);
    }
  }

  public List<Record> getRecords() {
    return records;
  }
}
