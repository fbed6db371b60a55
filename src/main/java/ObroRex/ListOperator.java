/*
 * Window function whose apply step does not fold values. Instead it sets up a NumericState with
 * the current window position: the partition size, whether the row is first in its partition, and
 * whether the peer group changed. A missing argument defaults to NumericState(0.0). processText
 * adds notes for a missing ORDER BY, for DISTINCT and for ordered operators.
 */
package ObroRex;

public class ListOperator extends WindowFunction {
    public ListOperator(CallContext context, RuntimeColumn column, EvalContext evalContext) {
        super(context, column, evalContext);
    }

    @Override
    protected AggregateState getArgument(ArgumentContext argContext, int index, boolean value) {
        // An index past the supplied arguments yields a new NumericState(0.0) instead of failing;
        // the value flag is not read.
        return argContext.size() > index ? (AggregateState)argContext.argumentAt(index) : new NumericState(0.0);
    }

    @Override
    public void processText(String name, ExpressionArgs argument, ExpressionArgs partitionBy, ExpressionArgs orderBy, boolean distinct) throws Exception {
        // The default note is written only when there is no ORDER BY. DISTINCT and ordered
        // operators each add their own note.
        if (orderBy == null) {
            this.noteNoOrderBy(name);
        }

        if (distinct) {
            this.noteDistinct(name);
        }

        if (this.getOperator().isOrdered()) {
            this.noteOrdering(name);
        }

    }

    @Override
    protected Datum apply(AggregateState state, Datum value) throws Exception {
        // Casts the operator to WindowOperator and the state to NumericState, so any other type
        // throws ClassCastException.
        WindowOperator windowOperator = (WindowOperator)this.getOperator();
        ((NumericState)state).configure(windowOperator.getPartitionSize(), windowOperator.isFirstInPartition(), windowOperator.getPeerChange() != 0);
        return state;
    }

    @Override
    public boolean isAssociative() {
        return true;
    }

    @Override
    public int getPrecedence() {
        return 8;
    }
}
