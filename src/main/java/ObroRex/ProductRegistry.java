package ObroRex;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The products the driver serves and their property definitions. The only product is "jdbc"
 * (alias 0, which is no URL prefix); its definitions are the ones GitHubDriver.getPropertyInfo
 * documents.
 */
public class ProductRegistry {
  public static String[] aliases = {"jdbc"};
  private static DriverPropertyInfo[] definitions;

  private static synchronized DriverPropertyInfo[] definitions() throws SQLException {
    // Built once, under the class lock; a failed build leaves it null, so the next call tries
    // again.
    if (definitions == null) {
      definitions = new GitHubDriver().getPropertyInfo(DriverSettings.urlPrefix, new Properties());
    }
    return definitions;
  }

  /** A fresh reader over the product's definitions, or null for an unknown product. */
  public static PropertyDefinitionReader getDefinitions(String product) {
    // Case is ignored, so "JDBC" is found; a null product gives null.
    if (!aliases[0].equalsIgnoreCase(product)) {
      return null;
    }
    try {
      return new PropertyDefinitionReader(definitions());
    } catch (SQLException e) {
      // A failure to build the definitions reads the same as an unknown product.
      return null;
    }
  }

  /** A reader standing on the definition of that property (name ignoring case), or null. */
  public static PropertyDefinitionReader getSetting(String name) {
    PropertyDefinitionReader r = getDefinitions(aliases[0]);
    // hasNext also steps forward, so each turn looks at the next definition.
    while (r != null && r.hasNext()) {
      if (r.getField(0).equalsIgnoreCase(name)) {
        return r;
      }
    }
    return null;
  }
}
