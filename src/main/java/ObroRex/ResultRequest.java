package ObroRex;

/**
 * A listing request: the writer that carries its inputs and takes its rows.
 */
public interface ResultRequest {
  ResultWriter getWriter();
}
