package ObroRex;

/**
 * Receives a component's events; each hook does nothing unless a subclass overrides it. Messages
 * arrive as log entries and completion as the close entry.
 */
public abstract class CallbackHandler {
  protected final Object target;
  protected final Object state;
  protected String name;

  public CallbackHandler(Object target, Object state) {
    // Both are kept as given; the base class never reads them.
    this.target = target;
    this.state = state;
  }

  public void handleMessage(int level, String message) {
    // Overriding onLogEntry is enough to receive every message.
    onLogEntry(level, message);
  }

  public void complete() {
    // Completion reaches onCloseEntry, not onClose.
    onCloseEntry();
  }

  public void onError(int code, String message) {
  }

  public void onClose() {
  }

  public void onText(String data) {
  }

  public void onLogEntry(int level, String text) {
  }

  public void onSendEntry(String text, int size, String info) {
  }

  public void onBinary(byte[] data) {
  }

  public void onWarningEntry(int code, String message) {
  }

  public void onCloseEntry() {
  }
}
