package ObroRex;

/**
 * Receives a response written piece by piece (an offline replay writes it): section 0 holds the
 * status line and headers, stream 0 echoes the request, stream 1 carries the body. Nothing here
 * reads the response back, so what is written is not kept.
 */
public class ResponseWriter {
  public void beginSection(int section) {
  }

  public void endSection(int section) {
  }

  public void abortWithMessage(int section, String message) {
  }

  public void writeStatusLine(String httpVersion, int code, String reason) {
  }

  public void writeHeader(String name, String value) {
  }

  public void addCookie(String name, String value, String domain, String path, String expires, boolean secure) {
  }

  public void writeChunk(int stream, int length, int flags, byte[] data) {
  }
}
