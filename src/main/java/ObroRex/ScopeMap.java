package ObroRex;

import java.util.Hashtable;

/**
 * The options of one statement seen as a scope: its own entries, and through its parent those of
 * the statement it runs within. The scope of the statement a thread is executing is the parent of
 * the scopes of the statements started from it.
 */
public class ScopeMap {
  /**
   * Each thread has its own active scope, so statements on other threads never see it.
   */
  private static final ThreadLocal<ScopeMap> ACTIVE = new ThreadLocal<ScopeMap>();

  private final Hashtable<String, Object> local;
  private final ScopeMap parent;

  public ScopeMap(Hashtable<String, Object> local, ScopeMap parent) {
    this.local = local;
    this.parent = parent;
  }

  /** The scope of the statement this thread executes, or null. */
  public static ScopeMap active() {
    return ACTIVE.get();
  }

  /** Makes the scope the active one and returns the one it replaces. */
  public static ScopeMap enter(ScopeMap scope) {
    // The caller keeps the returned scope and hands it to leave, ideally in a finally, so nesting
    // unwinds in order.
    ScopeMap previous = ACTIVE.get();
    ACTIVE.set(scope);
    return previous;
  }

  public static void leave(ScopeMap previous) {
    ACTIVE.set(previous);
  }

  public void put(String key, Object value) {
    // Hashtable rejects null keys and values, so a null here throws NullPointerException.
    local.put(key, value);
  }

  /** The entry of this scope itself. */
  public Object get(String key) {
    return local.get(key);
  }

  public boolean containsKey(String key) {
    return local.containsKey(key);
  }

  /** The entry of this scope or of the nearest enclosing one that holds it. */
  public Object find(String key) {
    // The nearest scope holding the key wins and hides any enclosing entry of that name; null
    // means no scope holds it.
    for (ScopeMap s = this; s != null; s = s.parent) {
      if (s.local.containsKey(key)) {
        return s.local.get(key);
      }
    }
    return null;
  }

  public ScopeMap getParent() {
    return parent;
  }
}
