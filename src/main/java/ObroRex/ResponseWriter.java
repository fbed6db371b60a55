package ObroRex;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Receives a response written piece by piece (an offline replay writes it): section 0 holds the
 * status line and headers, stream 0 echoes the request, stream 1 carries the body.
 * {@link #toResponse()} gives the response as it was written.
 */
public class ResponseWriter {
  private static final String RESPONSE_HEADER = "HttpOfflineTestResponseHeaders:";

  /**
   * Stays 200 when no status line is written.
   */
  private int statusCode = 200;
  private final Hashtable<String, String> headers = new Hashtable<String, String>();
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private String abortMessage;

  /** Sections need no bookkeeping: what is written goes where its stream says. */
  public void beginSection(int section) {
  }

  public void endSection(int section) {
  }

  /** Ends the section with an error: the response is incomplete. */
  public void abortWithMessage(int section, String message) {
    this.abortMessage = message;
  }

  public void writeStatusLine(String httpVersion, int code, String reason) {
    statusCode = code;
  }

  /** A response header ("HttpOfflineTestResponseHeaders:name") is kept; the request's echoed ones are not. */
  public void writeHeader(String name, String value) {
    if (name.startsWith(RESPONSE_HEADER)) {
      // The prefix is removed and the name normalized, as RequestSender keys its headers.
      headers.put(StringUtil.normalize(name.substring(RESPONSE_HEADER.length())), value);
    }
  }

  /** A cookie set by the response; it is already among the headers as Set-Cookie. */
  public void addCookie(String name, String value, String domain, String path, String expires, boolean secure) {
  }

  /** Adds length bytes of data to the stream; stream 1 is the body. */
  public void writeChunk(int stream, int length, int flags, byte[] data) {
    // Stream 0 echoes the request and is dropped. Only the first length bytes of data are added.
    if (stream == 1) {
      body.write(data, 0, length);
    }
  }

  /** The response written; an aborted one throws its message. */
  public ResponseInfo toResponse() throws DataException {
    // An abort fails the whole response, even after the body was written.
    if (abortMessage != null) {
      throw new DataException(abortMessage);
    }
    // No redirects are recorded, so both statuses are the written one.
    return new ResponseInfo(statusCode, statusCode, headers, body.toByteArray());
  }
}
