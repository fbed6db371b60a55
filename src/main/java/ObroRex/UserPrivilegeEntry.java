package ObroRex;

/**
 * A user's privileges on one schema; its name is the schema, its host the user.
 */
class UserPrivilegeEntry extends PrivilegeEntry {
  public UserPrivilegeEntry(String user, String schema) {
    // The order flips: the base takes the schema as its name and the user as its host.
    super(schema, user);
  }
}
