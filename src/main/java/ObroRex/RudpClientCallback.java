package ObroRex;

/**
 * The events of a reliable-UDP client, as its user receives them.
 */
public interface RudpClientCallback {
  void handleLog(int level, String text);

  void handleSend(String text, int size, String info);

  void handleMessage(byte[] data);

  void handleWarning(int code, String message);

  void handleError(int code, String message);

  void handleClose();

  void handleData(String data);
}
