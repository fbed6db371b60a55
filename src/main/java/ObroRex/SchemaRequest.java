package ObroRex;

/**
 * A schema listing request: the writer that carries its restrictions and takes its rows.
 */
public interface SchemaRequest {
  /**
   * The same writer both carries the restrictions and receives the rows.
   */
  ResultWriter getResultWriter();
}
