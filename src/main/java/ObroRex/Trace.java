package ObroRex;

/**
 * The log a session writes its trace to.
 */
final class Trace {
  private Trace() {
  }

  static LogWriter forSession(ConnectionContext session) {
    // The trace goes wherever the session's own logger writes.
    return session.getLogger();
  }
}
