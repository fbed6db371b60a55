package ObroRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends a TestContext's request over java.net.http and keeps the response; a response mapper, when
 * given, turns its JSON body into rows. An answer that is not 2xx, or a JSON object with
 * "errors", throws a DataException carrying the API's message (found at GitHubErrorHandler's error
 * paths, "[code] message"). A retryable answer (rate limit, gateway errors) is sent again after
 * the delay the error handler finds (retry-after ...), at most three times, each wait no longer
 * than Timeout. Requests are logged: line and status at Verbosity 2, headers at 3, bodies at 5.
 */
public class RequestSender implements RequestResult {
  /**
   * Retries after the first attempt, so a request is sent at most four times.
   */
  private static final int RETRIES = 3;

  protected final TestContext context;
  protected final ResponseMapper mapper;
  private String body;
  private ResponseInfo response;

  public RequestSender(TestContext context, ResponseMapper mapper) {
    this.context = context;
    this.mapper = mapper;
  }

  /** The request body, sent with the first content type. */
  public void setBody(String body) {
    this.body = body;
  }

  public ResponseInfo getResponse() {
    return response;
  }

  public void send(String method) throws DataException {
    for (int attempt = 1; ; attempt++) {
      try {
        sendOnce(method);
        break;
      } catch (DataException e) {
        // The error is thrown as soon as it is not retryable, or once the three retries are used
        // up.
        if (!e.isRetryable() || attempt > RETRIES) {
          log(1, "Request failed: " + e.getMessage());
          throw e;
        }
        GitHubErrorHandler.handleErrorSimple(null, context.getConnection(), this, e, true, false);
        // A negative delay counts as none. With a timeout set, the wait is capped at it: a 30 s
        // timeout caps a 60000 ms delay at 30000 ms.
        long delay = Math.max(0, e.getRetryDelay());
        if (context.getTimeout() > 0) {
          delay = Math.min(delay, context.getTimeout() * 1000L);
        }
        log(2, "Retrying in " + delay + " ms (attempt " + (attempt + 1) + ").");
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ie) {
          // Interrupted while waiting: the flag is set again and the answer's error is thrown
          // without a retry.
          Thread.currentThread().interrupt();
          throw e;
        }
      }
    }
    // Only a successful answer reaches this point; an empty body maps to no rows.
    if (mapper != null && response.getBody().length > 0) {
      mapper.parse(response.getBody());
    }
  }

  /** Drops the response and the body. */
  public void close() {
    response = null;
    body = null;
  }

  private void sendOnce(String method) throws DataException {
    // Read from the context on every attempt, so a URL changed between calls is the one used.
    String url = collapse(context.getUrl());
    HttpRequest.Builder rb;
    try {
      rb = HttpRequest.newBuilder(URI.create(url));
    } catch (IllegalArgumentException e) {
      throw new DataException("The URL '" + url + "' is not valid.", e);
    }
    // A timeout of 0 or less sets no time limit on the request.
    if (context.getTimeout() > 0) {
      rb.timeout(Duration.ofSeconds(context.getTimeout()));
    }
    Hashtable<String, String> sent = context.getRequestHeaders();
    // A request without a body sends no Content-Type.
    if (body == null) {
      sent.remove("Content-Type");
    }
    for (Map.Entry<String, String> h : sent.entrySet()) {
      rb.header(h.getKey(), h.getValue());
    }
    rb.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
    HttpRequest request = rb.build();
    log(2, method + " " + url);
    // Masked only for the log below; the request was built above with the real value.
    if (sent.containsKey("Authorization")) {
      sent.put("Authorization", "[hidden]");
    }
    log(3, "Request headers: " + sent);
    if (body != null) {
      log(5, "Request body: " + body);
    }
    HttpResponse<byte[]> r;
    try {
      r = context.getClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
    } catch (HttpTimeoutException e) {
      throw new DataException("Timeout: no answer from " + url + " within " + context.getTimeout() + " seconds.", e);
    } catch (IOException e) {
      throw new DataException("The request to " + url + " failed: " + e, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new DataException("The request to " + url + " was interrupted.", e);
    }
    // Followed back to the first response, so a redirect's status is kept as well as the final
    // one.
    HttpResponse<byte[]> first = r;
    while (first.previousResponse().isPresent()) {
      first = first.previousResponse().get();
    }
    Hashtable<String, String> headers = new Hashtable<String, String>();
    for (Map.Entry<String, List<String>> h : r.headers().map().entrySet()) {
      headers.put(StringUtil.normalize(h.getKey()), String.join(", ", h.getValue()));
    }
    // No body becomes an empty array, so later code never meets a null body.
    byte[] data = r.body() == null ? new byte[0] : r.body();
    // Set before the status check, so callers can read an error answer's status and body.
    response = new ResponseInfo(first.statusCode(), r.statusCode(), headers, data);
    log(2, "HTTP " + r.statusCode() + ", " + data.length + " bytes");
    log(3, "Response headers: " + headers);
    // Checked first, so the body is not decoded as text while level 5 is off.
    if (data.length > 0 && isLogged(5)) {
      log(5, "Response body: " + new String(data, StandardCharsets.UTF_8));
    }
    JsonNode doc = null;
    // Only text that looks like JSON is parsed. A parse failure leaves doc null, and the raw text
    // can serve as the message.
    String text = new String(data, StandardCharsets.UTF_8).trim();
    if (text.startsWith("{") || text.startsWith("[")) {
      try {
        doc = JsonNavigator.read(data);
      } catch (DataException e) {
        doc = null;
      }
    }
    // Even a 2xx answer fails when its JSON has a non-empty "errors".
    boolean failed = r.statusCode() / 100 != 2;
    if (failed || (doc != null && doc.path("errors").size() > 0)) {
      throw error(r.statusCode(), doc, text);
    }
  }

  /** The URL with each run of slashes in its path made one (joined paths give "//"). */
  private static String collapse(String url) {
    int q = url.indexOf('?');
    String path = q < 0 ? url : url.substring(0, q);
    return path.replaceAll("(?<!:)//+", "/") + (q < 0 ? "" : url.substring(q));
  }

  /** The error of an answer: "[code] message" from the error paths; retryable when a retry path holds its value. */
  private DataException error(int status, JsonNode doc, String text) throws DataException {
    PropertySet paths = GitHubErrorHandler.buildErrorPaths();
    // With a code found, code 422 and message "Validation Failed" give "[422] Validation Failed";
    // without one, only the message is used.
    String code = doc == null ? null : find(doc, paths, "errorcodepath");
    String message = doc == null ? null : find(doc, paths, "errormessagepath");
    // With no message found, the raw text is used only when the body was not parsed as JSON;
    // otherwise the message is "HTTP error <status>.".
    if (StringUtil.isEmpty(message)) {
      message = text.isEmpty() || doc != null ? "HTTP error " + status + "." : text;
    }
    MessageTranslator translator = context.getErrorHandler();
    if (translator != null) {
      message = translator.translate(MessageFormatter.defaultLanguage, message);
    }
    DataException e = new DataException(new ErrorDetail(status, StringUtil.isEmpty(code) ? message : "[" + code + "] " + message));
    // Retryable when any value at the i-th retry path contains the i-th retry value.
    for (int i = 0; doc != null && i < paths.getCount("errorretrypath"); i++) {
      String value = paths.getValueAt("errorretryvalue", i);
      for (Map.Entry<String, JsonNode> m : JsonNavigator.selectAll(doc, paths.getValueAt("errorretrypath", i))) {
        if (StringUtil.contains(m.getValue().asText(), value, true)) {
          e.setRetryable(true);
        }
      }
    }
    return e;
  }

  /** The values at the first of the paths that holds any, joined by "; ". */
  private static String find(JsonNode doc, PropertySet paths, String name) {
    // Paths are tried in order, and only non-empty scalar values count: matches "a" and "b" give
    // "a; b".
    for (int i = 0; i < paths.getCount(name); i++) {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, JsonNode> m : JsonNavigator.selectAll(doc, paths.getValueAt(name, i))) {
        if (m.getValue().isValueNode() && !m.getValue().asText().isEmpty()) {
          sb.append(sb.length() > 0 ? "; " : "").append(m.getValue().asText());
        }
      }
      if (sb.length() > 0) {
        return sb.toString();
      }
    }
    return null;
  }

  private boolean isLogged(int level) {
    LogWriter log = context.getConnection() == null ? null : context.getConnection().getLogger();
    return log != null && log.isEnabled(level, LogCategory.HTTP.name());
  }

  private void log(int level, String message) {
    // Without a connection nothing is logged.
    if (context.getConnection() != null) {
      context.getConnection().getLogger().log(level, LogCategory.HTTP, message);
    }
  }
}
