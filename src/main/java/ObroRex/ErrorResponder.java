package ObroRex;

/**
 * Reports a procedure's failure: as a row with Success=false and the message in Details when the
 * procedure has a Details output, else by throwing the error.
 */
public class ErrorResponder {
  private final ParameterList parameters;

  public ErrorResponder(ParameterList parameters) {
    this.parameters = parameters;
  }

  public void reportError(ResultWriter writer, DataException error) throws DataException {
    for (int i = 0; i < parameters.getCount(); i++) {
      ParameterMetadata p = parameters.getParameter(i);
      // Only an OUT parameter named Details (in any case) turns the error into a row. The first
      // such parameter wins, and exactly one row is written.
      if (p.getColumnType() == java.sql.DatabaseMetaData.procedureColumnOut && "Details".equalsIgnoreCase(p.getParameterName())) {
        writer.put("Success", StringUtil.fromBoolean(false));
        writer.put("Details", error.getMessage());
        writer.writeRow();
        return;
      }
    }
    // When there is no Details output, the error propagates to the caller.
    throw error;
  }
}
