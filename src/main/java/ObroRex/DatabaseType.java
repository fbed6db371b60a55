package ObroRex;

/**
 * The kind of database whose grant model an account follows.
 */
enum DatabaseType {
  /**
   * MySQL is the only kind, so every account follows its grant model.
   */
  MySQL
}
