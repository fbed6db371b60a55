package ObroRex;

/**
 * A plain HTTP client over RestClient (no connection settings, no time limit): get sends one GET.
 * setConfig takes "Name=value" options; DetectThreadInterrupt=true sends nothing from an
 * interrupted thread.
 */
public class HttpRequester extends RestClient {
  private boolean detectThreadInterrupt;

  public HttpRequester() {
    super(null);
  }

  public void setConfig(String option) {
    // eq > 0 skips text with no '=' or no name. The name is trimmed and compared ignoring case,
    // and any other name is ignored. " detectthreadinterrupt = true" turns the check on.
    int eq = option.indexOf('=');
    if (eq > 0 && option.substring(0, eq).trim().equalsIgnoreCase("DetectThreadInterrupt")) {
      detectThreadInterrupt = StringUtil.toBoolean(option.substring(eq + 1).trim(), false);
    }
  }

  /** Sends a GET to the URL; a failure or an answer that is not 2xx throws. */
  public void get(String url) throws RequestException {
    // isInterrupted leaves the flag set, and the check runs before the URL is set.
    if (detectThreadInterrupt && Thread.currentThread().isInterrupted()) {
      throw new RequestException("The thread was interrupted before the request to " + url + ".");
    }
    context.setUrl(url);
    try {
      send("GET");
    } catch (DataException e) {
      // The message is kept and the DataException stays as the cause.
      throw new RequestException(e.getMessage(), e);
    }
  }
}
