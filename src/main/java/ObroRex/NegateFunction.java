package ObroRex;

import java.util.List;

public final class NegateFunction extends ExpressionFunction {
    private ExpressionResult cached;

    public NegateFunction(FunctionCallExpression queryContext, List<ExpressionTypes> left) {
        super(queryContext, "NEGATE", left);
    }

    @Override
    public ExpressionResult evaluate(ExpressionState right) throws Exception {
        return this.getArgument(0).evaluate(right).negate();
    }
}
