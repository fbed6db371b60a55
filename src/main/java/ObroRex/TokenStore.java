package ObroRex;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Where a connection keeps its OAuth tokens (the document OAuthFlow writes), with a lock per
 * stored name so that one connection at a time refreshes it.
 */
public abstract class TokenStore implements cdata.jdbc.github.ITokenStore {
  private static final ConcurrentHashMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

  /** What tells this store's place apart from others' (the lock's key). */
  protected abstract String getLocation();

  @Override
  public void acquireLock(String name, int timeout) throws Exception {
    // The key is location plus name, so stores at different locations never block each other. A
    // lock stays in the map once made. The lock is reentrant: a thread that acquires twice must
    // release twice.
    if (!LOCKS.computeIfAbsent(getLocation() + "#" + name, k -> new ReentrantLock()).tryLock(timeout, TimeUnit.SECONDS)) {
      throw new DataException("The OAuth settings at " + getLocation() + " are locked by another connection.");
    }
  }

  @Override
  public void releaseLock(String name) {
    ReentrantLock lock = LOCKS.get(getLocation() + "#" + name);
    // Only the holding thread unlocks. A release without the lock is ignored rather than throwing
    // IllegalMonitorStateException.
    if (lock != null && lock.isHeldByCurrentThread()) {
      lock.unlock();
    }
  }
}
