package ObroRex;

/**
 * Takes rows, each an array of column values, under a change type.
 */
interface RowSink {
  void accept(Object[] row) throws Exception;

  void setName(String changeType);
}
