package ObroRex;

import java.util.Hashtable;
import java.util.List;

/**
 * The outcome of a query: how far it completed, its rows, the errors per clause and other
 * attributes. Each getter has a second name; an implementation answers one of each pair.
 */
public interface QueryResultData {
  /**
   * Each default calls its partner, so an implementation must override at least one of each pair,
   * or the call recurses without end.
   */
  default CompletionState getStatus() {
    return getState();
  }

  default CompletionState getState() {
    return getStatus();
  }

  default List<Object> getRows() {
    return getResults();
  }

  default List<Object> getResults() {
    return getRows();
  }

  default Hashtable<ErrorLocation, List<Object>> getIndex() {
    return getExceptions();
  }

  default Hashtable<ErrorLocation, List<Object>> getExceptions() {
    return getIndex();
  }

  default Hashtable<Object, Object> getProperties() {
    return getAttributes();
  }

  default Hashtable<Object, Object> getAttributes() {
    return getProperties();
  }
}
