package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors found while an EDI document is checked against its schema, one line each:
 * the error code, the X12 code and the message.
 */
class ErrorCollector {
  public final List<String> errors = new ArrayList<String>();

  public void addError(int code, String message, int transactionCount, String namespace, String segmentCode,
      String x12Code, String elementCode, int element, int lineNo, int columnNo) {
    // Only the code, the X12 code and the message are kept, for example "7 X1 Bad value". The
    // location arguments are dropped.
    errors.add(code + " " + x12Code + " " + message);
  }
}
