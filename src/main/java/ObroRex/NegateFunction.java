package ObroRex;

import java.util.List;

public final class NegateFunction extends ExpressionFunction {
    private ExpressionResult cached;

    public NegateFunction(QueryContext2 queryContext, List<ExpressionTypes> left) {
        super(queryContext, "NEGATE", left);
    }

    @Override
    public ExpressionResult evaluate(ExpressionState right) throws Exception {
        // The argument is evaluated only once. Later calls return the first result, whatever state
        // is passed in.
        if (this.cached == null) {
            this.cached = this.getArgument(0).evaluate(right);
        }

        return this.cached;
    }
}
