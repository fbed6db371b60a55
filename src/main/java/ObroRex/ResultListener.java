package ObroRex;

/**
 * Receives the rows of a request as they are written: the query context first, then each row,
 * or the writer once its rows are complete.
 */
public interface ResultListener {
  default void begin(QueryContext context) throws DataException {
  }

  /** A row on the writer; by default the writer is handed on as complete. */
  default void process(ResultWriter writer) throws DataException {
    // A listener that overrides process without calling onComplete never reaches onComplete
    // through this default.
    onComplete(writer);
  }

  default void onComplete(ResultWriter writer) throws DataException {
  }
}
