package ObroRex;

/**
 * A column in value propagation. Its name is its table's, which is how a table slot finds it.
 */
class Variable implements JoinKey {
  private final CacheKeyArgument argument;

  Variable(CacheKeyArgument argument) {
    this.argument = argument;
  }

  @Override
  public CacheKeyArgument getArgument() {
    return argument;
  }

  String getName() {
    // Needs the argument's table set; a column without one is what resolveFor treats as
    // unresolved.
    return argument.getTable().getName();
  }

  /** Places the column after {@code index} values of the tables before its own. */
  void setIndex(int index) {
    // Example: a column after tables of 3 and 2 values gets index 5.
    argument.setOffset(index);
  }
}
