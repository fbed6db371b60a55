package ObroRex;

/**
 * Another name of ValueBuilder's date parsing.
 */
class DateUtils extends ValueBuilder {
  /**
   * Private: never instantiated; its members come from ValueBuilder.
   */
  private DateUtils() {
    super(0);
  }
}
