package ObroRex;

/**
 * The operation of a statement, under its other name.
 */
public class QueryType extends SqlOperation {
  /**
   * Package-private, so only this package makes instances.
   */
  QueryType(String name) {
    super(name);
  }
}
