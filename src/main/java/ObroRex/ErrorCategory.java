package ObroRex;

/**
 * The area of the driver that raised an error.
 */
public enum ErrorCategory {
  /**
   * A DataException's error record takes this constant's name as its source, for example SQL.
   */
  GENERAL, BULK, METADATA, OAUTH, SQL, STMT
}
