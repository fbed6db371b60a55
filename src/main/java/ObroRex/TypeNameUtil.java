package ObroRex;

import java.util.Locale;

/**
 * Names of the definitions' data types.
 */
public class TypeNameUtil {
  /** The type name as the definitions write it ("string", "integer" ...); empty is "string". */
  public static String normalize(String typeName) {
    if (StringUtil.isEmpty(typeName)) {
      return "string";
    }
    String t = typeName.trim().toLowerCase(Locale.ROOT);
    // Only "int" and "boolean" are renamed. For example, " INT " becomes "integer".
    return t.equals("int") ? "integer" : t.equals("boolean") ? "bool" : t;
  }
}
