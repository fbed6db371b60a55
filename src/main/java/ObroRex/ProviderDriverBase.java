package ObroRex;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Set;

/**
 * Base of the driver class: the first instance registers itself with DriverManager (the services
 * file has DriverManager create it), and connection property names are checked here.
 */
public abstract class ProviderDriverBase {
  private static boolean registered;

  protected ProviderDriverBase() throws SQLException {
    // The class lock makes registration happen once when instances are made on several threads;
    // registerDriver runs under it.
    synchronized (ProviderDriverBase.class) {
      // An instance that is not a Driver never registers and leaves the flag false.
      if (!registered && this instanceof Driver) {
        registered = true;
        DriverManager.registerDriver((Driver) this);
      }
    }
  }

  /**
   * Checks a normalised property name against the names the driver knows; an unknown name fails
   * with an SQLException that names it.
   */
  protected void checkKnownName(Set<String> knownNames, String name) throws SQLException {
    // Exact, case-sensitive match, so the caller must pass the normalised form.
    if (!knownNames.contains(name)) {
      throw new DriverSQLException("The connection property '" + name + "' is not known. Check its spelling, or"
          + " start the settings with 'novalidation:' to pass it on unchecked.", "HY000", 0, null);
    }
  }
}
