/*
 * Converts loosely typed values by instanceof checks; the to* helpers fall back to a caller's
 * default when they cannot read a value, while convert throws DataException instead. Numbers are
 * read through BigDecimal, and dates through ValueBuilder milliseconds. Every convert overload
 * ends in the two-argument one, ignoring collation, format and mode.
 */
package ObroRex;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts the engine's values (String, Integer, Long, Double, BigDecimal, Boolean, java.sql
 * dates, byte[]) to the kind an operator or a JDBC getter needs.
 */
public class ValueConverter {
  public String toStringValue(Object value, String dflt) {
    return value == null ? dflt : Literal.format(value, null, null, null);
  }

  public long toLong(Object value, long dflt) {
    if (value instanceof Number)
      return ((Number) value).longValue();
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1 : 0;
    if (value instanceof java.util.Date)
      return ((java.util.Date) value).getTime();
    if (value instanceof ValueBuilder)
      return ((ValueBuilder) value).longValue();
    // Remaining objects are parsed as decimal text: " 12.9 " trims to 12.9 and truncates to 12,
    // while unparsable text gives dflt.
    BigDecimal d = toDecimal(value);
    return d == null ? dflt : d.longValue();
  }

  public double toDouble(Object value, double dflt) {
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1 : 0;
    BigDecimal d = toDecimal(value);
    return d == null ? dflt : d.doubleValue();
  }

  public boolean toBoolean(Object value, boolean dflt) {
    if (value instanceof Boolean)
      return (Boolean) value;
    if (value instanceof Number)
      return ((Number) value).doubleValue() != 0;
    if (value instanceof String) {
      String s = ((String) value).trim();
      if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes"))
        return true;
      if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("no"))
        return false;
    }
    // Unrecognised words, blank strings and other objects all fall back to dflt.
    return dflt;
  }

  /** A date or time as a ValueBuilder; dflt for anything else. */
  public ValueBuilder toValueBuilder(Object value, ValueBuilder dflt) {
    if (value instanceof ValueBuilder)
      return (ValueBuilder) value;
    if (value instanceof java.util.Date)
      return new ValueBuilder(((java.util.Date) value).getTime());
    Timestamp t = value instanceof String ? toTimestamp((String) value) : null;
    return t == null ? dflt : new ValueBuilder(t.getTime());
  }

  private static BigDecimal toDecimal(Object value) {
    if (value instanceof BigDecimal)
      return (BigDecimal) value;
    // Other numbers go through their text, so a Double 0.1 becomes exactly 0.1 rather than its
    // binary expansion.
    if (value instanceof Number)
      return new BigDecimal(value.toString());
    if (value == null)
      return null;
    try {
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static Timestamp toTimestamp(String s) {
    // A T becomes a space and a trailing Z is dropped; Timestamp.valueOf then reads the text in
    // the JVM's default zone.
    String t = s.trim().replace('T', ' ').replaceAll("Z$", "");
    try {
      // Ten characters is taken as a bare date and gets midnight appended; malformed text makes
      // valueOf throw, which gives null.
      return Timestamp.valueOf(t.length() == 10 ? t + " 00:00:00" : t);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** The value as the JDBC type reads it, in the collation and format given (null: the defaults). */
  public Object convert(Object value, int sqlType, Object collation, Object format) throws DataException {
    return convert(value, sqlType);
  }

  /** The value as the JDBC type reads it (the mode is unused); a value that does not convert is an error. */
  public Object convert(Object value, int sqlType, int mode) throws DataException {
    return convert(value, sqlType);
  }

  /** The value as the JDBC type reads it; a value that does not convert is an error. */
  public Object convert(Object value, int sqlType) throws DataException {
    if (value == null)
      return null;
    switch (sqlType) {
    case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.NCHAR:
    case Types.CLOB:
      return toStringValue(value, null);
    case Types.BOOLEAN: case Types.BIT:
      if (value instanceof Boolean || value instanceof Number)
        return toBoolean(value, false);
      // Blank strings break out to the error below, but any other string converts, and a word
      // toBoolean does not recognise, such as "maybe", becomes false.
      if (value instanceof String && !((String) value).trim().isEmpty())
        return toBoolean(value, false);
      break;
    case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
      ValueBuilder b = toValueBuilder(value, null);
      if (b == null)
        break;
      // DATE keeps only the calendar day of the instant in the default zone; TIME and TIMESTAMP
      // wrap the same milliseconds.
      return sqlType == Types.DATE ? java.sql.Date.valueOf(new Timestamp(b.longValue()).toLocalDateTime().toLocalDate())
          : sqlType == Types.TIME ? new java.sql.Time(b.longValue()) : new Timestamp(b.longValue());
    case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
      // Byte arrays pass through unchanged; anything else becomes the UTF-8 bytes of its formatted
      // text.
      return value instanceof byte[] ? value : toStringValue(value, "").getBytes(StandardCharsets.UTF_8);
    default:
      // Booleans are mapped to 1 or 0 here, because toDecimal would parse their text and fail.
      BigDecimal d = value instanceof Boolean ? BigDecimal.valueOf(((Boolean) value) ? 1 : 0) : toDecimal(value);
      if (d == null)
        break;
      switch (sqlType) {
      case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
        // intValue truncates fractions, so 2.7 gives 2, and keeps only the low 32 bits, so
        // 3000000000 comes out negative.
        return d.intValue();
      case Types.BIGINT:
        return d.longValue();
      case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
        return d.doubleValue();
      case Types.DECIMAL: case Types.NUMERIC:
        return d;
      default:
        return value;
      }
    }
    // Reached only through the breaks above: unreadable numbers, blank or non-text booleans, and
    // unreadable dates.
    throw new DataException("The value '" + toStringValue(value, "") + "' cannot be read as type " + sqlType + ".");
  }
}
