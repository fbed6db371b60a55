package ObroRex;

/**
 * Options a caller hands in as objects with the connection's properties.
 */
public enum ExternalOption {
  /** Extra LastResultInfo columns: RuntimeColumn[] or String[] names. */
  ExternalBulkInfoColumns
}
