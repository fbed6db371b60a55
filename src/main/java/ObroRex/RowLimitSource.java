package ObroRex;

/**
 * Gives how many rows one batch reads.
 */
interface RowLimitSource {
  int getLimit() throws Exception;
}
