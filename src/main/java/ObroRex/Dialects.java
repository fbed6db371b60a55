package ObroRex;

/**
 * Another name of TypeResolver.
 */
class Dialects extends TypeResolver {
  /** Whether the name is no single procedure's (missing, or a LIKE pattern), so it is not looked up. */
  static boolean isSkippable(String name) {
    return ValidationUtils.isNullOrPattern(name);
  }

  static int[] scaleAndPrecision(ConnectionInfo connection, int type, Integer precision, Integer scale, Integer size,
      boolean nested) {
    // Arguments pass through to TypeResolver.resolve unchanged and in the same order.
    return resolve(connection, type, precision, scale, size, nested);
  }
}
