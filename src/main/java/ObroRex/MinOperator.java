/*
 * Window function that keeps a running value in its state. The first value seeds an empty state;
 * after that each call compares the state with the new value and keeps one of them.
 */
package ObroRex;

public class MinOperator extends WindowFunction {
    public MinOperator(CallContext context, RuntimeColumn column, EvalContext evalContext) {
        super(context, column, evalContext);
    }

    @Override
    protected Datum apply(AggregateState state, Datum value) throws Exception {
        // The chosen side's raw value is written back, so the same state object is returned on
        // every row.
        state.setValue((state.isEmpty() ? value : (state.compare(value, this.getComparer()) < 0 ? value : state)).getValue());
        return state;
    }

    @Override
    public boolean isAssociative() {
        return true;
    }
}
