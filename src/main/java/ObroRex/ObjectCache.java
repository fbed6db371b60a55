/*
 * Finds or creates a CacheEntry for an object name in one table shared by every instance.
 */
package ObroRex;

import java.util.Hashtable;

class ObjectCache
{
  public ObjectCache(String name, ObjectType type)
  {
    this.name = name;
    this.type = type;
  }

  protected CacheEntry getEntry()
  {
    CacheEntry entry = null;

    // Names are normalized before lookup, so names that normalize alike share one entry; the first
    // lookup of a name stores a new entry created with 0.
    String key = StringUtils.normalize(name, true);
    if(cache.containsKey(key))
    {
      entry = cache.get(key);
    }
    else
    {
      entry = new CacheEntry(0, key);
      cache.put(key, entry);
    }
    return entry;
  }

  protected String name;
  protected ObjectType type;
  private static Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();
}
