package ObroRex;

/**
 * The kinds of token of a Projects view filter.
 */
public enum TokenType {
  /** A leading "-". */
  NEGATION,
  /** A word or a quoted text (quotes kept). */
  STRING,
  /**
   * A ":" symbol.
   */
  COLON,
  /** ",". */
  DELIMITER,
  /** &gt;, &gt;=, &lt;, &lt;=. */
  OPERATOR
}
