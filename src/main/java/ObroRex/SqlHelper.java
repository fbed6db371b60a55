package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SQL type names: writing and reading {@code NAME[(p[, s])]}, and their JDBC type codes; writing a
 * function call.
 */
public final class SqlHelper {
  private SqlHelper() {
  }

  public static String formatType(String type, String precision, String scale) {
    // Scale is written only with a precision. For example, ("DECIMAL", "10", "2") gives
    // "DECIMAL(10, 2)", and an empty precision gives plain "DECIMAL".
    if (precision == null || precision.isEmpty())
      return type;
    return type + "(" + precision + (scale == null || scale.isEmpty() ? "" : ", " + scale) + ")";
  }

  /**
   * Reads a type name and its arguments; without a name there, {@code defaultType} is the type
   * (null: the name is required).
   */
  public static TypeSpec parseType(SqlTokenizer tokenizer, String defaultType) throws DataException {
    // The peek lets a missing name consume no token, so the caller can read the next one.
    Token t = tokenizer.peek();
    if (!t.isIdentifier()) {
      if (defaultType == null)
        throw tokenizer.error(t, "a type name");
      // A default type always has no arguments.
      return new TypeSpec(defaultType, new String[0]);
    }
    tokenizer.next();
    List<String> args = new ArrayList<String>();
    if (tokenizer.accept("(")) {
      do {
        Token a = tokenizer.next();
        // An argument is a number or MAX, as in VARCHAR(MAX). It is kept as text and not checked
        // for range.
        if (a.kind != Token.Kind.NUMBER && !a.is("MAX"))
          throw tokenizer.error(a, "a number");
        args.add(a.getText());
      } while (tokenizer.accept(","));
      // The argument list must end at ")"; any other token there is an error.
      tokenizer.expect(")");
    }
    return new TypeSpec(t.getText(), args.toArray(new String[0]));
  }

  /** The JDBC type code of a type name; unknown names are VARCHAR. */
  public static int typeCode(String type) {
    // Matching ignores case under the root locale, so "int" is INTEGER in any default locale. A
    // null name is VARCHAR.
    switch (type == null ? "" : type.toUpperCase(Locale.ROOT)) {
    case "INT": case "INTEGER": return Types.INTEGER;
    case "BIGINT": case "LONG": return Types.BIGINT;
    case "SMALLINT": return Types.SMALLINT;
    case "TINYINT": return Types.TINYINT;
    // MONEY counts as DECIMAL, and FLOAT and REAL as DOUBLE.
    case "DECIMAL": case "NUMERIC": case "MONEY": return Types.DECIMAL;
    case "DOUBLE": case "FLOAT": case "REAL": return Types.DOUBLE;
    case "BIT": case "BOOL": case "BOOLEAN": return Types.BOOLEAN;
    case "DATE": return Types.DATE;
    case "TIME": return Types.TIME;
    case "DATETIME": case "DATETIME2": case "TIMESTAMP": return Types.TIMESTAMP;
    case "BINARY": case "VARBINARY": case "BLOB": return Types.VARBINARY;
    // Any unlisted name, NVARCHAR for one, is VARCHAR.
    default: return Types.VARCHAR;
    }
  }

  /** {@code NAME(arg, ...)}, the arguments written by {@code formatter}. */
  public static String formatFunction(FunctionCall function, ExpressionFormatter formatter) {
    StringBuilder sb = new StringBuilder(function.getName()).append('(');
    String sep = "";
    for (FilterNode a : function.getArguments()) {
      sb.append(sep);
      formatter.append(a, sb);
      // Arguments are separated by a comma and a space. A call with no arguments gives "NAME()".
      sep = ", ";
    }
    return sb.append(')').toString();
  }
}
