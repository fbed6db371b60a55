package ObroRex;

/**
 * Options a caller hands in as objects with the connection's properties.
 */
public enum ExternalOption {
  /** Extra LastResultInfo columns: ColumnMetadata2[] or String[] names. */
  ExternalBulkInfoColumns
}
