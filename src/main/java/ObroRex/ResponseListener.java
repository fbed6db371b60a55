package ObroRex;

/**
 * Told of an answer's status line, and of an answer that is an error (its status, body and the
 * error it gives) instead of the error being thrown.
 */
public interface ResponseListener {
  /**
   * The error is the one send would have thrown; anything thrown here fails the call.
   */
  void onResponseData(int status, byte[] body, DataException error) throws DataException;

  void onResponseStatus(String statusLine);
}
