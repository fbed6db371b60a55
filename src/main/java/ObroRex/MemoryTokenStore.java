package ObroRex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the OAuth tokens in this process's memory, one store per "memory://..." location, so that
 * the connections of the process that name it share them.
 */
public class MemoryTokenStore extends TokenStore {
  private static final ConcurrentHashMap<String, MemoryTokenStore> STORES = new ConcurrentHashMap<String, MemoryTokenStore>();
  private final ConcurrentHashMap<String, String> documents = new ConcurrentHashMap<String, String>();
  private final String location;

  private MemoryTokenStore(String location) {
    this.location = location;
  }

  public static TokenStore get(String location) {
    // computeIfAbsent yields one store per location even when first calls race. Stores stay for
    // the life of the process.
    return STORES.computeIfAbsent(location, MemoryTokenStore::new);
  }

  @Override
  protected String getLocation() {
    return location;
  }

  @Override
  public String readToken(String name) {
    return documents.get(name);
  }

  @Override
  public void writeToken(String name, String document) {
    // A ConcurrentHashMap takes no nulls, so a null name or document throws NullPointerException.
    documents.put(name, document);
  }
}
