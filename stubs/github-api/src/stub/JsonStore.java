/*
 * Stand-in for GitHub's data (part of the stand-in GitHub API, not GitHub): the JSON files of
 * stubs/github-api/data, read from the classpath under github-api/ and kept in memory, so changes
 * made through the stand-in stay until reset.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/** The stand-in's in-memory data: one Jackson tree per data file, loaded on first use. */
public class JsonStore {
  static final ObjectMapper JSON = new ObjectMapper();

  private final Map<String, JsonNode> trees = new HashMap<>();

  /** The tree of data file {@code <name>.json}; the same (mutable) tree until {@link #reset()}. */
  public synchronized JsonNode get(String name) {
    return trees.computeIfAbsent(name, n -> {
      try (InputStream in = JsonStore.class.getClassLoader().getResourceAsStream("github-api/" + n + ".json")) {
        if (in == null) {
          throw new IllegalStateException("no data file " + n + ".json");
        }
        return JSON.readTree(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
  }

  /** Drops every change: the data files are read again on next use. */
  public synchronized void reset() {
    trees.clear();
  }
}
