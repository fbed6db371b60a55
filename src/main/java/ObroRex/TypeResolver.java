package ObroRex;

/**
 * Precision, scale and display size of a JDBC type, as QueryLimits gives them for the connection
 * (its column size settings; the defaults without one).
 */
class TypeResolver {
  static int[] resolve(Object dialect, int type, Integer precision, Integer scale, Integer size, boolean nested) {
    // A dialect that is not a ConnectionContext leaves the limits at their defaults.
    LimitProvider limits = new QueryLimits(dialect instanceof ConnectionContext ? (ConnectionContext) dialect : null);
    // The result is {precision, scale, display size}. Given values win, and a missing size passes
    // -1.
    return new int[] {precision != null ? precision : limits.defaultPrecision(type),
        scale != null ? scale : limits.defaultScale(type),
        limits.resolveLimit(type, size != null ? size : -1, -1, null, nested)};
  }
}
