/*
 * Supplies column display sizes, default precisions and default scales for JDBC type codes plus
 * codes 5000 to 5003, through LimitProvider overrides; the static block installs one instance with
 * no connection as the shared instance.
 */
package ObroRex;

import java.sql.Types;

public class QueryLimits extends LimitProvider {
  static {
    instance = new QueryLimits(null);
  }

  public QueryLimits(ConnectionContext conn) { super(conn); }

  @Override
  public int resolveLimit(int typeCode, int requestedSize, int defaultValue, String name,
                          boolean isNested) {
    switch (typeCode) {
    case Types.TINYINT:
      return 4;
    case Types.BIGINT:
    case 5003:
      return 20;
    case Types.BINARY: {
      // A request of -1 takes defaultBinarySize, or 2000 when that is also -1, and maxBinarySize
      // then caps it if set; with both defaults at -1 and a maximum of 1000 the result is 1000.
      int size = requestedSize;
      if (size == -1) {
        if (defaultBinarySize != -1) {
          size = defaultBinarySize;
        } else {
          size = 2000;
        }
      }
      if (maxBinarySize != -1 && size > maxBinarySize) {
        size = maxBinarySize;
      }
      return size;
    }
    case Types.CHAR:
    case Types.VARCHAR: {
      int size = requestedSize;
      if (size == -1) {
        size = 2000;
      }

      // The string limit caps nested columns only; a request of -1 becomes 2000, which a nested
      // column with a string limit of 255 reduces to 255.
      int stringLimit = getStringLimit();
      if (isNested && stringLimit < size) {
        return stringLimit;
      }
      return size;
    }
    case Types.NUMERIC:
    case Types.DECIMAL:
      // Configured sizes are used only inside the range 0 to the default, so numericSize 50 gives
      // 40 while 20 stays 20; boolean, date, time and timestamp follow the same rule.
      if (numericSize > -1 && numericSize <= 40) {
        return numericSize;
      }
      return 40;
    case Types.INTEGER:
      return 11;
    case Types.SMALLINT:
      return 6;
    case Types.FLOAT:
      return 13;
    case Types.DOUBLE:
      return 22;
    case Types.BOOLEAN:
      if (booleanSize > -1 && booleanSize <= 5) {
        return booleanSize;
      }
      return 5;
    case Types.DATE:
      if (dateSize > -1 && dateSize <= 10) {
        return dateSize;
      }
      return 10;
    case Types.TIME:
      if (timeSize > -1 && timeSize <= 12) {
        return timeSize;
      }
      return 12;
    case Types.TIMESTAMP:
      if (timestampSize > -1 && timestampSize <= 29) {
        return timestampSize;
      }
      return 29;
    case 5000:
      return 3;
    case 5001:
      return 5;
    case 5002:
      return 10;
    }
    // Unknown type codes pass the requested size through unchanged.
    return requestedSize;
  }

  @Override
  protected int defaultPrecision(int typeCode) {
    switch (typeCode) {
    case Types.TINYINT:
      return 3;
    case Types.BIGINT:
    case 5002:
      return 19;
    case Types.NUMERIC:
    case Types.DECIMAL:
    case 5003:
      return 38;
    case Types.INTEGER:
    case 5001:
      return 10;
    case Types.SMALLINT:
    case 5000:
      return 5;
    case Types.FLOAT:
      return 7;
    case Types.DOUBLE:
      return 15;
    // CHAR is not listed here, so it gets the fallback precision 0 while VARCHAR gets 2000.
    case Types.VARCHAR:
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
      return 2000;
    case Types.BOOLEAN:
      return 1;
    }
    return 0;
  }

  @Override
  protected int defaultScale(int typeCode) {
    // NUMERIC and DECIMAL default to scale 6, TIME and TIMESTAMP to 3, and every other code,
    // listed or not, to 0.
    switch (typeCode) {
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.BOOLEAN:
    case Types.DATE:
    case 5000:
    case 5001:
    case 5002:
    case 5003:
      return 0;
    case Types.NUMERIC:
    case Types.DECIMAL:
      return 6;
    case Types.TIME:
      return 3;
    case Types.TIMESTAMP:
      return 3;
    }
    return 0;
  }

}
