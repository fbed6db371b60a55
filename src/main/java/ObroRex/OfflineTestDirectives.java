/*
 * Holds the parsed directives of one offline test line as plain public fields, filled in by the
 * code that reads the test and read back by the replay. The four has methods report which of the
 * line ranges were given.
 */
package ObroRex;

/**
 * The directives of one test line of an offline replay: line ranges (1-based, -1 unset), what to
 * check and what to answer.
 */
public class OfflineTestDirectives {
  public String[] lines;
  public int requestHeadersStart = -1;
  public int requestHeadersEnd = -1;
  public int requestLinesStart = -1;
  public int requestLinesEnd = -1;
  public int responseHeadersStart = -1;
  public int responseHeadersEnd = -1;
  public int responseLinesStart = -1;
  public int responseLinesEnd = -1;
  public String validateUrl;
  public String statusCode;
  public String statusMessage;
  public String streamResponseFile;
  /**
   * Request validation defaults to the text mode and comparisons default to case-sensitive; every
   * other flag starts false.
   */
  public String validateRequest = "text";
  public boolean caseSensitive = true;
  public boolean ignoreOrder;
  public boolean validateRequestHeaders;
  public boolean encodeRequest;
  public boolean encodeResponse;
  public boolean fireDisconnect;
  public boolean fireTimeout;
  public boolean normalizeNewlines;
  public boolean resetConnection;
  public boolean interrupted;
  public boolean incompleteResponse;
  /**
   * The skip lists start empty rather than null, so a reader can loop over them without a null
   * check.
   */
  public String[] skipHeaders = new String[0];
  public String[] skipUrlParameters = new String[0];
  public String[] skipRequestElements = new String[0];
  private String method;

  /** The HTTP method the request must use. */
  public void setValidateHttpMethod(String method) {
    this.method = method;
  }

  public String getMethod() {
    return method;
  }

  public boolean hasRequestHeaders() {
    // A range counts as present when either end is set, so a start alone (say 4, with the end
    // still -1) already makes this true.
    return requestHeadersStart != -1 || requestHeadersEnd != -1;
  }

  public boolean hasRequestLines() {
    return requestLinesStart != -1 || requestLinesEnd != -1;
  }

  public boolean hasResponseHeaders() {
    return responseHeadersStart != -1 || responseHeadersEnd != -1;
  }

  public boolean hasResponseLines() {
    return responseLinesStart != -1 || responseLinesEnd != -1;
  }
}
