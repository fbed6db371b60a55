package ObroRex;

import java.sql.Types;

/**
 * A value expression the engine evaluates on the current row of an ExpressionState. Its value is
 * read with readValue, which by default is getValue, which by default is evaluate; an expression
 * overrides the one it computes.
 */
public interface ExpressionTypes extends Expression {
  @Override
  Object evaluate(ExpressionState state, ResultCursor cursor) throws Exception;

  default Object getValue(ExpressionState state, ResultCursor cursor) throws Exception {
    return evaluate(state, cursor);
  }

  default Object readValue(ExpressionState state, ResultCursor cursor) throws Exception {
    return getValue(state, cursor);
  }

  default ExpressionResult evaluate(ExpressionState state) throws Exception {
    // The cursor passed down is null, so an override of readValue, getValue or evaluate must
    // accept a null cursor.
    return new ExpressionResult(readValue(state, null));
  }

  default ExpressionMeta getMeta(ExpressionState state) throws Exception {
    return null;
  }

  default ExpressionFormat getFormat(ExpressionState state) throws Exception {
    return null;
  }

  default boolean isSupported() throws Exception {
    return true;
  }

  default ExpressionType getType(ExpressionState state) throws Exception {
    return ExpressionType.VALUE;
  }

  /** The type of the value; null when the expression does not know it. */
  default ColumnType getResultType(ExpressionState state) throws Exception {
    return null;
  }

  default ResolvedType resolve(ExpressionState state) throws Exception {
    ColumnType type = getResultType(state);
    // A type that is not known resolves as VARCHAR.
    return new ResolvedType(type == null ? Types.VARCHAR : type.typeCode, null);
  }

  default DecimalType getDecimalType(ExpressionState state) throws Exception {
    ColumnType t = getResultType(state);
    // A type that is not known gives null here, not a default decimal type.
    return t == null ? null : new DecimalType(t.typeCode, t.precision, t.scale, t.size);
  }

  /**
   * Only an override can make an expression constant.
   */
  default boolean isConstant() throws Exception {
    return false;
  }
}
