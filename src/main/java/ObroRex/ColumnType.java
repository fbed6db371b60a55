package ObroRex;

/**
 * The type of an expression's value: JDBC type code, precision, scale and display size.
 */
public class ColumnType {
  public final int typeCode;
  public final int precision;
  public final int scale;
  public final int size;

  public ColumnType(int typeCode, int precision, int scale, int size) {
    this.typeCode = typeCode;
    this.precision = precision;
    this.scale = scale;
    this.size = size;
  }

  /** The type with the precision, scale and size TypeResolver gives it. */
  static ColumnType of(ConnectionInfo dialect, int typeCode) {
    // p holds precision, scale and display size, in that order, with no explicit size or scale
    // given.
    int[] p = TypeResolver.resolve(dialect, typeCode, null, null, null, false);
    return new ColumnType(typeCode, p[0], p[1], p[2]);
  }
}
