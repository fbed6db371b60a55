package ObroRex;

/**
 * A QueryContext that also hands on its writer: the statement's options, inputs and rows.
 */
public class ServiceConnection extends QueryContext {
  private final ResultWriter writer;

  public ServiceConnection(ResultWriter writer) throws DataException {
    super(writer);
    this.writer = writer;
  }

  /** The writer, read for the statement's options ("Repository", "SchemaName" ...). */
  public ResultWriter getOptions() {
    // Options and results come from one writer, so both getters return the same object.
    return writer;
  }

  public ResultWriter getResultWriter() {
    return writer;
  }

  public LogWriter getLogger() {
    // The logger is the underlying connection's, not one held here.
    return getConnection().getLogger();
  }
}
