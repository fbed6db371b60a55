package ObroRex;

/**
 * A ColumnType as a metadata column reports its DECIMAL_DIGITS type.
 */
public class DecimalType extends ColumnType {
  /**
   * Arguments pass to ColumnType in the same order: type, precision, scale, size.
   */
  public DecimalType(int typeCode, int precision, int scale, int size) {
    super(typeCode, precision, scale, size);
  }
}
