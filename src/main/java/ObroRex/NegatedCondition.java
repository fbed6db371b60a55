package ObroRex;

/**
 * A negated condition.
 */
public final class NegatedCondition extends AbstractDialectSupport {

    /**
     * Condition.
     */
    private final Expression condition;

    /**
     * Initializes a new instance of the NegatedCondition class.
     *
     * @param condition Condition.
     */
    public NegatedCondition(Expression condition) {
        this.condition = condition;
    }

    /**
     * Gets a value indicating whether the condition call is deterministic.
     *
     * @return A value indicating whether the condition call is deterministic.
     */
    @Override
    public boolean isDeterministic() throws Exception {
      return this.condition.isDeterministic();
    }

    /**
     * Evaluates the condition and negates its result.
     *
     * @param state Expression state.
     * @param cursor Result cursor.
     * @return The negated result, or null when the condition yields null.
     */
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

  /**
   * Get expression type.
   *
   * @param state The expression state context.
   * @return Expression type.
   */
  @Override
  public ExpressionType getType(ExpressionState state) throws Exception {
             // The type is always boolean, whatever the condition's type.
             return ExpressionType.BOOLEAN;

  }  
}
