package ObroRex;

/**
 * Makes the transform nodes of a call (beside the SQL engine's functions): one per argument.
 */
public abstract class TransformerFactory {
  protected final FunctionCallExpression call;
  protected final ExpressionArgs args;

  protected TransformerFactory(FunctionCallExpression call, ExpressionArgs args) {
    this.call = call;
    this.args = args;
  }

  /**
   * Called once per argument, with the type of that argument's values.
   */
  protected abstract TransformNode createNode(Argument argument, TypeDescriptor type) throws Exception;
}
