/*
 * Adapts generic callback events to a RudpClientCallback: each override routes through one on*
 * method, which calls the matching handle* method on the target. A target of any other type leaves
 * the field null, and every event is then dropped without error.
 */
package ObroRex;

/** 
 * Callback handler that forwards its events to the RUDP client callback
 * passed as the first constructor argument, if there is one.
 */
public class RudpCallbackBridge extends CallbackHandler {
    private RudpClientCallback target = null;

    public RudpCallbackBridge(Object target, Object state) {
        super(target, state);

        // Only this constructor sets the target, so it stays fixed for the object's life.
        if (target instanceof RudpClientCallback)
            this.target = (RudpClientCallback)target;

        name = "RUDPClient_" + hashCode();
    }

    public void onLog(int level, String text) { if (target != null) target.handleLog(level, text); }
    public void onSend(String text, int size, String info) { if (target != null) target.handleSend(text, size, info); }
    public void onMessage(byte[] data) { if (target != null) target.handleMessage(data); }
    public void onWarning(int code, String message) { if (target != null) target.handleWarning(code, message); }
    @Override
    public void onError(int code, String message) { if (target != null) target.handleError(code, message); }
    @Override
    public void onClose() { if (target != null) target.handleClose(); }
    public void onData(String data) { if (target != null) target.handleData(data); }

    /**
     * The entry overrides delegate to the plain on* methods, so a subclass overriding one of those
     * changes both routes.
     */
    @Override
    public void onText(String data) { onData(data); }
    @Override
    public void onLogEntry(int level, String text) { onLog(level, text); }
    @Override
    public void onSendEntry(String text, int size, String info) { onSend(text, size, info); }
    @Override
    public void onBinary(byte[] data) { onMessage(data); }
    @Override
    public void onWarningEntry(int code, String message) { onWarning(code, message); }
    @Override
    public void onCloseEntry() { onClose(); }
}
