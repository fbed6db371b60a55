/*
 * Rewrites a function call named VARIENCE into one named VAR, keeping its source and its child
 * nodes in a new parameter list.
 */
package ObroRex;

final class VariableNodeCopier implements NodeTransformer {
  @Override
  public FilterNode copy(Element node) throws Exception {
    // The cast is unchecked, so copy relies on accepts having returned true first.
    FunctionCallExpression var = (FunctionCallExpression)node;
    ParameterList clause = new ParameterList();
    for (FilterNode child : var.getChildren()) { clause.add(child); }
    return new FunctionCallExpression("VAR", var.getSource(), clause);
  }
  @Override
  public boolean accepts(Element node) {
    return node instanceof FunctionCallExpression &&
        StringUtil.textEquals("VARIENCE", (node).getName());
  }
}
