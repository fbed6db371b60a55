package ObroRex;

import java.io.OutputStream;
import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * One HTTP request to the API as it is prepared: URL, authorization, media types and error
 * handler, with the connection's client (Timeout, proxy, firewall, SSL) and log. RequestSender
 * sends it.
 */
public class TestContext {
  private final ConnectionInfo connection;
  private final HttpClient client;
  private final int timeout;
  private String url;
  private String authorization;
  /**
   * These are lists, so callers can add further types through the getters.
   */
  private final ArrayList<String> contentTypes = new ArrayList<String>();
  private final ArrayList<String> acceptTypes = new ArrayList<String>();
  private boolean dualMediaTypes;
  private boolean coerceAccept;
  private MessageTranslator errorHandler;

  /** timeout: seconds a request may take, 0 for no limit. */
  public TestContext(ConnectionInfo connection, HttpClient client, int timeout) {
    this.connection = connection;
    this.client = client;
    this.timeout = timeout;
  }

  public ConnectionInfo getConnection() {
    return connection;
  }

  public HttpClient getClient() {
    return client;
  }

  public int getTimeout() {
    return timeout;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setTargetUrl(String url) {
    setUrl(url);
  }

  public String getRequestUrl() {
    return url;
  }

  /** The Authorization header, e.g. "Bearer <token>". */
  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  /** The media type of a request body; it replaces those set before. */
  public void setContentType(String type) {
    contentTypes.clear();
    contentTypes.add(type);
  }

  public void setAcceptType(String type) {
    acceptTypes.clear();
    acceptTypes.add(type);
  }

  /** The content types, the live list: what is added goes into the request. */
  public ArrayList<String> getContentTypes() {
    return contentTypes;
  }

  public ArrayList<String> getAcceptTypes() {
    return acceptTypes;
  }

  /** With dual media types the Accept header also names the content types. */
  public void setDualMediaTypes(boolean dualMediaTypes) {
    this.dualMediaTypes = dualMediaTypes;
  }

  /** With coerced Accept the header names the content types list alone (with the preview types added to it). */
  public void setCoerceAccept(boolean coerceAccept) {
    this.coerceAccept = coerceAccept;
  }

  /** The Accept header from the media type settings, or null when it names none. */
  public String getAcceptHeader() {
    // The ordered set drops duplicates and keeps the order in which types were first added.
    LinkedHashSet<String> types = new LinkedHashSet<String>();
    // Coerced Accept leaves the accept types out entirely.
    if (!coerceAccept) {
      types.addAll(acceptTypes);
    }
    // E.g. accept a and content b: with dual on, Accept is "a, b"; with coerce on, it is "b".
    if (coerceAccept || dualMediaTypes) {
      types.addAll(contentTypes);
    }
    // Null rather than an empty string, so the header is left out.
    return types.isEmpty() ? null : String.join(", ", types);
  }

  /** The headers the request sends: Authorization, Accept and, for a body, Content-Type. */
  public Hashtable<String, String> getRequestHeaders() {
    Hashtable<String, String> h = new Hashtable<String, String>();
    if (authorization != null) {
      h.put("Authorization", authorization);
    }
    // The Accept header is rebuilt from the current settings on each call.
    if (getAcceptHeader() != null) {
      h.put("Accept", getAcceptHeader());
    }
    if (!contentTypes.isEmpty()) {
      // Only the first content type is sent; setContentType keeps one, but the live list can hold
      // more.
      h.put("Content-Type", contentTypes.get(0));
    }
    return h;
  }

  /** The file an offline replay answers this request from; the driver's requests name none and go to the network. */
  public String getTestName() {
    return null;
  }

  /** The text encoding of request and response bodies. */
  public String getEncoding() {
    return "UTF-8";
  }

  /** The size of the buffer a body is copied with; 0 for the default. */
  public int getBufferSize() {
    return 0;
  }

  /** The stream a response body goes to instead of the response; none here. */
  public OutputStream getOutputStream() {
    return null;
  }

  /** Bodies are text lines (not raw bytes). */
  public boolean isRaw() {
    return false;
  }

  /** Cookies of the exchange by name; API requests send none. */
  public Hashtable<String, String> getCookies() {
    // A new table on each call, so changes made to it are not kept.
    return new Hashtable<String, String>();
  }

  public List<String> getCookieList() {
    // The cookie names, which are always empty here.
    return new ArrayList<String>(getCookies().keySet());
  }

  /** Transfer options such as "CloseStreamAfterTransfer=False"; none here. */
  public List<String> getOptions() {
    return new ArrayList<String>();
  }

  /** Translates the error messages of the answers. */
  public void setErrorHandler(MessageTranslator errorHandler) {
    this.errorHandler = errorHandler;
  }

  public MessageTranslator getErrorHandler() {
    return errorHandler;
  }

  /**
   * These hold the catalog and schema that setSource is given.
   */
  private String service;
  private String version;

  /** The catalog of the table a command reads with this request; its follow-up calls run there. */
  public String getService() {
    return service;
  }

  /** The schema of that table. */
  public String getVersion() {
    return version;
  }

  public void setSource(String catalog, String schema) {
    this.service = catalog;
    this.version = schema;
  }
}
