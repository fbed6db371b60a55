package ObroRex;

/**
 * What an expression is bound with: the types of the values it reads.
 */
public interface SourceData {
  /** The JDBC type of a node's value. */
  int typeOf(FilterNode node);
}
