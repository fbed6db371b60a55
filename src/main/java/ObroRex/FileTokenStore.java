package ObroRex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Keeps the OAuth tokens in a file (OAuthSettingsLocation); the file holds the one document.
 */
public class FileTokenStore extends TokenStore {
  private final Path path;

  public FileTokenStore(String path) {
    this.path = Path.of(path);
  }

  @Override
  protected String getLocation() {
    return path.toAbsolutePath().toString();
  }

  /** The document, or null while the file does not exist. */
  @Override
  public String readToken(String name) throws Exception {
    // A file that does not exist reads as null, not as an error; other read failures propagate.
    return Files.exists(path) ? Files.readString(path, StandardCharsets.UTF_8) : null;
  }

  @Override
  public void writeToken(String name, String document) throws Exception {
    // The parent directories are created first, so a write to a new location does not fail; a path
    // with no parent skips this.
    if (path.toAbsolutePath().getParent() != null) {
      Files.createDirectories(path.toAbsolutePath().getParent());
    }
    // writeString creates or truncates the file, so the old document is replaced whole.
    Files.writeString(path, document, StandardCharsets.UTF_8);
  }
}
