package ObroRex;

/**
 * A column a join condition constrains.
 */
interface JoinKey {
  /**
   * The argument that stands for the constrained column.
   */
  CacheKeyArgument getArgument();
}
