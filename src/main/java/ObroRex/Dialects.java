package ObroRex;

/**
 * Another name of TypeResolver.
 */
class Dialects extends TypeResolver {
  static int[] scaleAndPrecision(ConnectionInfo connection, int type, Integer precision, Integer scale, Integer size,
      boolean nested) {
    return resolve(connection, type, precision, scale, size, nested);
  }
}
