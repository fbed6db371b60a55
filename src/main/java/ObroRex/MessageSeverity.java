package ObroRex;

/**
 * The severity of a logged message (E: error).
 */
public enum MessageSeverity {
  /**
   * E is the only severity there is.
   */
  E
}
