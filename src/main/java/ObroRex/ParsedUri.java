package ObroRex;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A parsed URI: its scheme, host and the name its path ends with.
 */
public class ParsedUri {
  private final URI uri;

  public ParsedUri(String uri) throws URISyntaxException {
    // Throws URISyntaxException for text that is not a valid URI.
    this.uri = new URI(uri);
  }

  public String getScheme() {
    return uri.getScheme();
  }

  public String getHost() {
    return uri.getHost();
  }

  /** The last segment of the path. */
  public String getName() {
    String path = uri.getPath();
    // A path ending in / gives an empty name. An opaque URI such as mailto:x has no path and gives
    // null.
    return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
  }
}
