/*
 * Resolves any node to a one-element list of itself, ignoring prefix and field.
 */
package ObroRex;

import java.util.Collections;
import java.util.List;

/**
 * Resolves a node into itself.
 */
class DefaultNodeResolver implements NodeResolver {
  @Override
  public List<ExprNode> resolve(ExprNode node, PrefixExpr prefix, FieldExpr field) {
    return Collections.singletonList(node);
  }
}
