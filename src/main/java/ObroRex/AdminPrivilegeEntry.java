package ObroRex;

/**
 * The entry every account starts with: it holds all privileges (All_priv).
 */
class AdminPrivilegeEntry extends PrivilegeEntry {
  public AdminPrivilegeEntry(String name) {
    // The host is the wildcard %.
    super(name, "%");
    setLevel(1);
  }
}
