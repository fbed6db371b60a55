package ObroRex;

import java.nio.charset.StandardCharsets;

/**
 * Sends a request message and gives the response body as text.
 */
public class HttpRequestSender {
  public String send(HttpRequestMessage message, String method) throws DataException {
    RequestSender sender = new RequestSender(message.getContext(), null);
    sender.send(method);
    // The body is read as UTF-8 whatever charset the response names.
    return new String(sender.getResponse().getBody(), StandardCharsets.UTF_8);
  }
}
