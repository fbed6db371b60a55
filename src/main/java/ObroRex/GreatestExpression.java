/*
 * Evaluates GREATEST: the base function computes the value, and a non-null result is converted to
 * the type and collation picked from the arguments. That type is worked out on the first resolve
 * call and cached.
 */
package ObroRex;

import java.util.List;

public final class GreatestExpression extends ExpressionFunction {

  private ResolvedType resolved;

  public GreatestExpression(FunctionCallExpression call,List<ExpressionTypes> args) {
    super(call,"GREATEST",args);
  }

  @Override
  public Object evaluate(ExpressionState state,ResultCursor cursor) throws Exception {
    Object value = super.evaluate(state,cursor);

    if (value == null)
      return(null);

    ResolvedType resolved = resolve(state);
    return(state.getConverter().convert(value,resolved.type,resolved.collation,null));
  }

  @Override
  public ResolvedType resolve(ExpressionState state) throws Exception {

    // After the first call, the cached type is returned without looking at the arguments again.
    if (resolved == null) {
      int count = getArgumentCount();

      for (int index = 0;index < count;index++) {
        ResolvedType next = getArgument(index).resolve(state);

        // The first argument's type is taken as is. A later one replaces it whenever
        // TypeComparator.isGreater(current, next) returns true.
        if ((resolved == null) ||
          TypeComparator.isGreater(resolved.type,next.type))
          resolved = next;
      }

      // With zero arguments the loop never sets resolved, so this error is thrown.
      if (resolved == null)
        throw SqlErrors.create(ErrorCategory.SQL,"Invalid GREATEST expression.");
    }

    return(resolved);
  }
}
