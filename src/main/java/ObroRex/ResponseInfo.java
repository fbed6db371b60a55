package ObroRex;

import java.util.Hashtable;

/**
 * The response to one HTTP request: its status before and after redirects, its headers under
 * lower-case names (several values joined by ", ") and its body.
 */
public class ResponseInfo {
  /**
   * Differs from finalStatusCode only when redirects were followed, e.g. 302 first and 200 last.
   */
  private final int statusCode;
  private final int finalStatusCode;
  private final Hashtable<String, String> headers;
  private final byte[] body;

  public ResponseInfo(int statusCode, int finalStatusCode, Hashtable<String, String> headers, byte[] body) {
    this.statusCode = statusCode;
    this.finalStatusCode = finalStatusCode;
    this.headers = headers;
    this.body = body;
  }

  /** The status of the first answer, a redirect's included. */
  public int getStatusCode() {
    return statusCode;
  }

  /** The status of the answer that ended the request, after any redirects. */
  public int getFinalStatusCode() {
    return finalStatusCode;
  }

  public Hashtable getHeaders() {
    return headers;
  }

  /**
   * The array itself, not a copy; RequestSender gives an empty array, never null, for no body.
   */
  public byte[] getBody() {
    return body;
  }
}
