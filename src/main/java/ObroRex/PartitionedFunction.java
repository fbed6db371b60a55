package ObroRex;

import java.util.Hashtable;
import java.util.List;

/**
 * A function the window stage runs: it takes up the partitions and sort an earlier function built
 * under the same names (reuseShared, true when it needs no rows of its own), is given every row
 * (addRow), then writes each row's value into the row's slot (computeRows). The maps hold
 * NULL_STORE / NULL_INDEX under a name that several functions share until one has built it.
 */
public interface PartitionedFunction {
  /**
   * A name mapped to NULL_STORE or NULL_INDEX is claimed but not built yet; the function that
   * builds it replaces the placeholder.
   */
  boolean reuseShared(Hashtable<String, PartitionMap> stores, Hashtable<String, SortedIndex<SortKey, DataRow>> indexes);

  void addRow(DataRow row, int rowIndex, Hashtable<String, PartitionMap> stores,
      Hashtable<String, SortedIndex<SortKey, DataRow>> indexes) throws Exception;

  List<DataRow> computeRows(ExecutionContext context, int limit, Hashtable<String, PartitionMap> stores,
      Hashtable<String, SortedIndex<SortKey, DataRow>> indexes) throws Exception;

  boolean needsWindowProcessing();

  String getPartitionName();

  String getOrderName();

  void clearState();

  void setRowOffset(int offset);

  FieldValue evaluateInFrame(DataRow row, DataRow frameRow, int index) throws Exception;
}
