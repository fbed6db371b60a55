package ObroRex;

/**
 * A function that formats a value with positional arguments.
 */
public interface FormatFunction {
  /**
   * Formats value using the positional arguments; a failure is reported as a DataException.
   */
  String format(String value, String[] positional) throws DataException;
}
