/*
 * A HashSet of ExpressionArgs under its own type name, adding no behavior.
 */
package ObroRex;

import java.util.HashSet;

class ExpressionArgsSet extends HashSet<ExpressionArgs> {
}
