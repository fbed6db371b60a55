/*
 * Answers JDBC parameter metadata from a list of parameter descriptions and an optional column
 * set. Every per-index method first goes through the range check, so a bad index fails the same
 * way everywhere. When a parameter's name matches a column, that column supplies the type, length,
 * scale and nullability; otherwise the parameter's own type is used, with zero precision and
 * scale.
 */
package ObroRex;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Base of the parameter metadata of prepared statements. A parameter bound to a column of the
 * given column set takes that column's type, size and nullability; others keep their own type.
 */
public abstract class AbstractParameterMetaData implements ParameterMetaData {
  private final List<ParameterInfo> parameters;
  private final ContextConfig columns;

  protected AbstractParameterMetaData(List<ParameterInfo> parameters, ContextConfig columns) throws SQLException {
    this.parameters = parameters;
    this.columns = columns;
  }

  /**
   * JDBC indexes are 1-based: index 1 maps to list element 0, and 0 or size+1 throws with SQLState
   * 07009.
   */
  private ParameterInfo parameter(int index) throws SQLException {
    if (index < 1 || index > parameters.size()) {
      throw new SQLException("The parameter index " + index + " is out of range: the statement has "
          + parameters.size() + " parameters.", "07009");
    }
    return parameters.get(index - 1);
  }

  /** The column the parameter binds to, or null. */
  private RuntimeColumn column(int index) throws SQLException {
    String name = parameter(index).getName();
    // No lookup happens for an unnamed parameter or when no column set was given, so those
    // parameters report nullability as unknown.
    return name == null || columns == null ? null : columns.find(name);
  }

  @Override
  public int getParameterCount() throws SQLException {
    return parameters.size();
  }

  @Override
  public int isNullable(int index) throws SQLException {
    RuntimeColumn c = column(index);
    return c == null ? parameterNullableUnknown : c.isNullable() ? parameterNullable : parameterNoNulls;
  }

  @Override
  public boolean isSigned(int index) throws SQLException {
    // Signedness comes from the resolved type, column or own, so it follows getParameterType.
    return ResultSetMetaDataBase.isNumeric(getParameterType(index));
  }

  @Override
  public int getPrecision(int index) throws SQLException {
    RuntimeColumn c = column(index);
    return c == null ? 0 : c.getLength();
  }

  @Override
  public int getScale(int index) throws SQLException {
    RuntimeColumn c = column(index);
    return c == null ? 0 : c.getScale();
  }

  @Override
  public int getParameterType(int index) throws SQLException {
    RuntimeColumn c = column(index);
    // The column's type wins over the type recorded on the parameter.
    return c == null ? parameter(index).getType() : c.getType();
  }

  @Override
  public String getParameterTypeName(int index) throws SQLException {
    return ResultSetMetaDataBase.typeName(getParameterType(index));
  }

  @Override
  public String getParameterClassName(int index) throws SQLException {
    return ResultSetMetaDataBase.className(getParameterType(index));
  }

  @Override
  public int getParameterMode(int index) throws SQLException {
    // Called only so that an out-of-range index still throws; every valid parameter is an IN
    // parameter.
    parameter(index);
    return parameterModeIn;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return DriverUtils.unwrap(this, iface);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }
}
