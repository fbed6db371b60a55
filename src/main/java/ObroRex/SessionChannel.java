package ObroRex;

/**
 * A session's channel, which may be closed.
 */
public interface SessionChannel {
  boolean isClosed();
}
