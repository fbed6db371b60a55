package ObroRex;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the settings of each new connection. With UseConnectionPooling the settings of closed
 * connections (with what they cached) are kept in a pool per settings string and handed to the
 * next connection opened with that string: at most PoolMaxSize are in use, a request waits up to
 * PoolWaitTime seconds for one, and one idle longer than PoolIdleTimeout seconds is dropped
 * unless fewer than PoolMinSize would stay.
 */
public class ProviderManager {
  private static final ProviderManager INSTANCE = new ProviderManager();
  /**
   * Keyed by the whole settings string; read and changed only under this manager's lock.
   */
  private final HashMap<String, Pool> pools = new HashMap<String, Pool>();

  public static ProviderManager getInstance() {
    return INSTANCE;
  }

  /** The pool that serves this settings string, or null: then the caller's properties apply. */
  public synchronized Object findProvider(String settingsString) {
    return pools.get(settingsString);
  }

  /** The settings of a new connection of the kind ("JDBC Driver"). */
  public Object createSettings(String kind, String settingsString, Map<?, ?> properties, Map<?, ?> supplied)
      throws Exception {
    Pool pool;
    synchronized (this) {
      pool = pools.get(settingsString);
      if (pool == null) {
        ConnectionSettings settings = new ConnectionSettings(settingsString, properties);
        // Without pooling the settings are returned as made and no pool is kept, so release later
        // finds none and drops them.
        if (!"true".equalsIgnoreCase(settings.getProperty("UseConnectionPooling"))) {
          return settings;
        }
        pool = new Pool(settings);
        pools.put(settingsString, pool);
      }
    }
    // acquire runs outside the manager lock, so waiting on one pool does not block other pools.
    return pool.acquire();
  }

  /** Gives the settings of a closed connection back to its pool, if it came from one. */
  public void release(ConnectionSettings settings) {
    Pool pool;
    synchronized (this) {
      pool = pools.get(settings.getSettingsString());
    }
    // Settings whose string has no pool are dropped.
    if (pool != null) {
      pool.release(settings);
    }
  }

  private static int intProperty(ConnectionSettings s, String name, int dflt) {
    try {
      // A missing value (null, so trim throws) or a non-numeric one falls back to the default.
      return Integer.parseInt(s.getProperty(name).trim());
    } catch (RuntimeException e) {
      return dflt;
    }
  }

  private static class Pool {
    private final ConnectionSettings template;
    private final ArrayDeque<ConnectionSettings> idle = new ArrayDeque<ConnectionSettings>();
    private final ArrayDeque<Long> idleSince = new ArrayDeque<Long>();
    private final int maxSize;
    private final int minSize;
    private final long idleTimeout;
    private final long waitTime;
    private int inUse;
    private boolean templateUsed;

    Pool(ConnectionSettings template) {
      this.template = template;
      maxSize = intProperty(template, "PoolMaxSize", 100);
      minSize = intProperty(template, "PoolMinSize", 1);
      // Seconds to milliseconds in long arithmetic: 60 gives 60000, and large values do not
      // overflow int.
      idleTimeout = intProperty(template, "PoolIdleTimeout", 60) * 1000L;
      waitTime = intProperty(template, "PoolWaitTime", 60) * 1000L;
    }

    synchronized ConnectionSettings acquire() throws DataException, InterruptedException {
      long deadline = System.currentTimeMillis() + waitTime;
      // maxSize 0 or less means no limit; an idle entry is handed out even at the limit.
      while (maxSize > 0 && inUse >= maxSize && idle.isEmpty()) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          throw new DataException("No pooled connection became free within PoolWaitTime (" + waitTime / 1000 + " s).");
        }
        // wait releases the pool lock until release's notifyAll; the loop re-checks because other
        // waiters may have taken the freed entry.
        wait(left);
      }
      long now = System.currentTimeMillis();
      // Newest entries sit at the front, so the back holds the longest idle and goes first. With
      // minSize 1, timeout 60 s and two entries idle 90 s, one is dropped.
      while (idle.size() > minSize && now - idleSince.peekLast() > idleTimeout) {
        idle.pollLast();
        idleSince.pollLast();
      }
      inUse++;
      // The most recently released entry is reused first; idleSince is popped in step with idle.
      if (!idle.isEmpty()) {
        idleSince.pollFirst();
        return idle.pollFirst();
      }
      // The first settings handed out are the template itself; later ones are new settings made
      // from its string and properties.
      if (!templateUsed) {
        templateUsed = true;
        return template;
      }
      return new ConnectionSettings(template.getSettingsString(), template.getProperties());
    }

    synchronized void release(ConnectionSettings settings) {
      inUse--;
      // Added at the front with its time, keeping idle and idleSince in the same order.
      idle.addFirst(settings);
      idleSince.addFirst(System.currentTimeMillis());
      notifyAll();
    }
  }
}
