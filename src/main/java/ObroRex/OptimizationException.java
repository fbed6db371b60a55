package ObroRex;

/**
 * A numerical optimisation that cannot proceed.
 */
public class OptimizationException extends Exception {
  /**
   * A checked exception, so callers must handle or declare a failed optimisation.
   */
  public OptimizationException(String message) {
    super(message);
  }

  public OptimizationException(String message, Throwable cause) {
    super(message, cause);
  }
}
