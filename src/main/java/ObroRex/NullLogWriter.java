package ObroRex;

/**
 * The log of a connection without a Logfile: it writes nothing.
 */
public class NullLogWriter extends LogWriter {
  public NullLogWriter() {
    // A null Logfile makes isEnabled false, so every write returns at once.
    super(null, 0, null);
  }
}
