package ObroRex;

import java.net.http.HttpClient;

/**
 * A REST client over RequestSender. With a listener, an answer that is an error is reported to it
 * (status line, then status, body and error) rather than thrown.
 */
public class RestClient extends RequestSender {
  private ResponseListener listener;

  /** A client of its own (no connection settings, no time limit) whose errors the handler translates. */
  public RestClient(MessageTranslator errorHandler) {
    // Timeout 0 means no time limit; with no connection, nothing is logged.
    super(new TestContext(null, HttpClient.newHttpClient(), 0), null);
    context.setErrorHandler(errorHandler);
  }

  /** A client of the request whose JSON answer the reader (when given) reads. */
  public RestClient(TestContext endpoint, JsonResponseReader reader) {
    super(endpoint, reader == null ? null : reader.toMapper());
  }

  public void setListener(ResponseListener listener) {
    this.listener = listener;
  }

  public void execute(String method) throws DataException {
    try {
      send(method);
    } catch (DataException e) {
      // With no listener, or no answer recorded, the error is thrown as before.
      if (listener == null || getResponse() == null) {
        throw e;
      }
      // The status reported is the first answer's, from before any redirects.
      listener.onResponseStatus("HTTP " + getResponse().getStatusCode());
      listener.onResponseData(getResponse().getStatusCode(), getResponse().getBody(), e);
      return;
    }
    if (listener != null) {
      // A successful answer tells the listener only its status line.
      listener.onResponseStatus("HTTP " + getResponse().getStatusCode());
    }
  }
}
