package ObroRex;

import java.util.Collection;

/**
 * The partitions of a window: for each PARTITION BY key, the group row that counts its rows.
 */
public interface PartitionMap {
  DataRow findGroup(PartitionKey key);

  /**
   * The key's equals and hashCode decide which rows share a group.
   */
  void addGroup(PartitionKey key, PartitionRow row);

  Collection<PartitionRow> values();

  void clear();
}
