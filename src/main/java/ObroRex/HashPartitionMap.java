package ObroRex;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A PartitionMap over a hash of the keys, kept in the order the partitions were met.
 */
public class HashPartitionMap implements PartitionMap {
  /**
   * Rows share a partition when their PartitionKeys are equal and hash alike. values() returns
   * partitions in the order they were first added.
   */
  private final LinkedHashMap<PartitionKey, PartitionRow> groups = new LinkedHashMap<PartitionKey, PartitionRow>();

  public HashPartitionMap(ExecutionContext context) {
  }

  @Override
  public DataRow findGroup(PartitionKey key) {
    return groups.get(key);
  }

  @Override
  public void addGroup(PartitionKey key, PartitionRow row) {
    // Adding a key that is already present replaces its row but keeps its first position.
    groups.put(key, row);
  }

  @Override
  public Collection<PartitionRow> values() {
    return groups.values();
  }

  @Override
  public void clear() {
    groups.clear();
  }
}
