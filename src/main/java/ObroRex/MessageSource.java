package ObroRex;

/**
 * Gives the text of a message in the user's language.
 */
public interface MessageSource {
  /**
   * catalogName names the catalog to look in, such as MessageHelper.CATALOG_NAME.
   */
  String localize(String catalogName, String message);
}
