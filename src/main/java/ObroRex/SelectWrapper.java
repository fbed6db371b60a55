package ObroRex;

/**
 * A SELECT made from another one for a rewrite: with Mode.Full its lists are copies, with
 * Mode.None they are the other statement's own.
 */
public class SelectWrapper extends SelectStatement {
  /** How much of the wrapped statement is copied. */
  public enum Mode {
    Full, None
  }

  /** {@code nested}: whether it is read as a derived table; the statement is the same either way. */
  public SelectWrapper(SelectStatement statement, boolean nested, Mode mode) {
    // Only Mode.Full clones the statement. The nested flag is not passed on, and the base always
    // gets true.
    super(mode == Mode.Full ? (SelectStatement) statement.clone() : statement, true);
  }
}
