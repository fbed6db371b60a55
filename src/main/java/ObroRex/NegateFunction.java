/*
 * NEGATE expression function: it evaluates its first argument against the given state and returns
 * negate() of that result. Further arguments are not read.
 */
package ObroRex;

import java.util.List;

public final class NegateFunction extends ExpressionFunction {
    private ExpressionResult cached;

    public NegateFunction(FunctionCallExpression call, List<ExpressionTypes> args) {
        super(call, "NEGATE", args);
    }

    @Override
    public ExpressionResult evaluate(ExpressionState state) throws Exception {
        return this.getArgument(0).evaluate(state).negate();
    }
}
