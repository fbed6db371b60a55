/*
 * Builds a FieldDefinition around a RuntimeColumn for one column of a created table, filling sizes
 * the definition omits from the shared LIMITS. readOnly and nullable arrive as text and go through
 * Boolean.parseBoolean, so only "true" in any letter case counts and null gives false; an empty
 * description becomes null.
 */
package ObroRex;

/**
 * Makes the column of a created table from its definition; sizes a definition leaves out come
 * from QueryLimits.
 */
public class ColumnMetadataFactory {
  private static final LimitProvider LIMITS = new QueryLimits(null);

  public static FieldDefinition create(String catalog, String schema, String table, String name, int sqlType,
      int ordinal, String typeName, int size, boolean key, String nullable, String description, String label,
      String defaultValue, boolean autoIncrement, String readOnly, boolean hidden) {
    // A size of 0 or below means "not given": the length falls back to the type's default
    // precision, and the limit lookup receives -1 as the size.
    int length = size > 0 ? size : LIMITS.defaultPrecision(sqlType);
    int displaySize = LIMITS.resolveLimit(sqlType, size > 0 ? size : -1, 0, name, false);
    return new FieldDefinition(new RuntimeColumn(ordinal, catalog, schema, table, name, sqlType, length, displaySize,
        0, key, autoIncrement, Boolean.parseBoolean(readOnly), Boolean.parseBoolean(nullable), false, hidden, false,
        StringUtil.isEmpty(description) ? null : description, defaultValue, null));
  }
}
