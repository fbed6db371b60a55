package ObroRex;

/**
 * A call of a named function.
 */
public interface FunctionCall extends Expression {
  String getName();

  /**
   * The argument nodes in call order, which are also the call's children.
   */
  ParameterList<FilterNode> getArguments();
}
