package ObroRex;

/// <summary>
/// A negated condition.
/// </summary>
public final class NegatedCondition extends AbstractDialectSupport {

    /// <summary>
    /// Condition.
    /// </summary>
    private final Expression condition;

    /// <summary>
    /// Initializes a new instance of the <see cref="T:NegatedCondition"/> class.
    /// </summary>
    /// <param name="condition">Condition.</param>
    public NegatedCondition(Expression condition) {
        this.condition = condition;
    }

    /// <summary>
    /// Gets a value indicating whether the condition call is deterministic.
    /// </summary>
    /// <returns>
    /// A value indicating whether the condition call is deterministic.
    /// </returns>
    @Override
    public boolean isDeterministic() throws Exception {
      return this.condition.isDeterministic();
    }

    /// <summary>
    /// Evaluates the condition and negates its result.
    /// </summary>
    /// <param name="state">Expression state.</param>
    /// <param name="cursor">Result cursor.</param>
    /// <returns>The negated result, or null when the condition yields null.</returns>
    @Override
    public Object evaluate(ExpressionState state, ResultCursor cursor) throws Exception {
      Object obj = this.condition.evaluate(state, cursor);
            // A null condition result gives null, not true.
            if (obj == null)
            {
                return null;
            }

            // A non-null value that cannot be converted counts as false, so it gives true.
            return !state.getConverter().toBoolean(obj, false);
    }

  /// <summary>
  /// Get expression type.
  /// </summary>
  /// <param name="state">The expression state context.</param>
  /// <returns>Expression type.</returns>
  @Override
  public ExpressionType getType(ExpressionState state) throws Exception {
             // The type is always boolean, whatever the condition's type.
             return ExpressionType.BOOLEAN;

  }  
}
