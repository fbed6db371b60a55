package ObroRex;

/**
 * A field of a service's schema: its name ("*" for any, a trailing "#" when it repeats) and its
 * XML Schema type ("" for string).
 */
class SchemaField {
  /**
   * Compared with equals in SchemaModel.findAll, so case matters there.
   */
  public String name;
  public String type;

  public SchemaField(String name, String type) {
    this.name = name;
    this.type = type;
  }
}
