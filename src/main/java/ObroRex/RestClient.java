package ObroRex;

import java.net.http.HttpClient;

/**
 * A REST client over RequestSender.
 */
public class RestClient extends RequestSender {
  /** A client of its own (no connection settings, no time limit) whose errors the handler translates. */
  public RestClient(MessageTranslator errorHandler) {
    super(new TestContext(null, HttpClient.newHttpClient(), 0), null);
    context.setErrorHandler(errorHandler);
  }
}
