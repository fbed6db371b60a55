package ObroRex;

import java.util.List;

/**
 * Resolves a node into a list of nodes.
 */
interface NodeResolver {
  /**
   * May return several nodes for one input node.
   */
  List<ExprNode> resolve(ExprNode node, PrefixExpr prefix, FieldExpr field)
      throws Exception;
}
