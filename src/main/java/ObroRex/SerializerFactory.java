/*
 * Turns a value into statement text. A CreateTableRequest becomes CREATE TABLE with its table name
 * in square brackets and each column written by a QuotingSqlDialect, separated by commas. Any
 * other value goes through String.valueOf, so null gives "null".
 */
package ObroRex;

/**
 * Writes driver objects as statement text: a CreateTableRequest as its CREATE TABLE statement,
 * any other object as its own text.
 */
public class SerializerFactory {
  private static final SerializerFactory INSTANCE = new SerializerFactory();

  public static SerializerFactory getInstance() {
    return INSTANCE;
  }

  public static SerializerFactory getDefault() {
    return INSTANCE;
  }

  public String serialize(Object value) throws Exception {
    if (!(value instanceof CreateTableRequest))
      return String.valueOf(value);
    CreateTableRequest request = (CreateTableRequest) value;
    QuotingSqlDialect dialect = new QuotingSqlDialect();
    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(request.getTable().getQuotedName('[', ']')).append(" (");
    String sep = "";
    for (ColumnDefinition column : request.getColumns()) {
      // A column with no type name gets one from its type code, written into the column itself so
      // it stays set after this call.
      if (column.dataType == null)
        column.dataType = TypeMapper.typeName(column.type);
      sql.append(sep).append(dialect.columnDefinition(column));
      sep = ",";
    }
    return sql.append(")").toString();
  }
}
