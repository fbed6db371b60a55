package ObroRex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Runs one REST call of a reader: the request of a TestContext, its JSON mapped to rows.
 */
public class RequestRunner extends RequestSender {
  public RequestRunner(TestContext context, ResponseMapper mapper) {
    super(context, mapper);
  }

  /** Asks for the page of the token: the URL's page parameter becomes it. */
  public void setPageToken(String token) {
    // Only a page parameter after ? or & is removed, so per_page stays.
    // "/items?page=2&per_page=50" with token "abc" gives "/items?per_page=50&page=abc", and
    // "/items?page=2" gives "/items?page=abc".
    String url = context.getUrl().replaceAll("([?&])page=[^&]*&?", "$1").replaceAll("[?&]$", "");
    context.setUrl(url + (url.contains("?") ? "&" : "?") + "page=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
  }

  public void execute(String method) throws DataException {
    send(method);
  }
}
