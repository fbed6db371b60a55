package ObroRex;

/**
 * The kind of a literal value.
 */
public enum ValueType {
  STRING, NUMBER, BOOLEAN, NULL
}
