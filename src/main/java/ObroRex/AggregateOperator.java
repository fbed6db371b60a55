package ObroRex;

/**
 * MAX, SUM, COUNT and AVG over a window: the call's AggregateFunction folds each row's value into
 * the total the state keeps.
 */
public class AggregateOperator extends WindowFunction {
  private final AggregateFunction aggregate;

  public AggregateOperator(CallContext context, RuntimeColumn column, EvalContext evalContext) throws DataException {
    super(context, column, evalContext);
    this.aggregate = (AggregateFunction) FunctionRegistry.create(((WindowOperator) context).getCall());
  }

  @Override
  protected Datum apply(AggregateState state, Datum value) throws Exception {
    // A state with no total yet starts from the aggregate's empty state.
    Object total = state.total == null ? aggregate.newState() : state.total;
    // The second argument, when given, is the separator.
    state.total = aggregate.fold(total, value.getValue(), arguments.size() > 1 ? ((Datum) arguments.get(1)).getValue() : ",");
    // The value is refreshed after each row, so it is the aggregate of the rows folded so far.
    state.setValue(aggregate.finish(state.total));
    return state;
  }

  @Override
  public boolean isAssociative() {
    return true;
  }
}
