package ObroRex;

/**
 * An account (user, host and password) and the privileges granted to it per schema.
 */
abstract class AbstractAccountGrants implements Cloneable {
  private final String user;
  private final String host;
  private final String password;

  protected AbstractAccountGrants(String user, String host, String password) {
    this.user = user;
    this.host = host;
    this.password = password;
  }

  public String getUser() {
    return user;
  }

  public String getHost() {
    return host;
  }

  public String getPassword() {
    return password;
  }

  /** Grants the privileges whose bits are set in the mask. */
  public abstract void grantBits(String schema, int maskBits) throws Exception;

  /**
   * Grants one privilege on the schema; grantBits takes several at once, one per set bit.
   */
  public abstract void grantPrivilege(String schema, Privilege privilege) throws Exception;

  /**
   * Whether the account holds the privilege on the schema.
   */
  public abstract boolean hasPrivilege(String schema, Privilege privilege) throws Exception;

  public abstract String[] getEntryNames();
}
