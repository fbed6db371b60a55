package ObroRex;

import java.util.EnumMap;

/**
 * The privileges held on one schema, each YES or NO (NO when never set).
 */
class PrivilegeEntry extends AbstractPrivilegeEntry implements Cloneable {
  private EnumMap<Privilege, PrivilegeLevel> levels = new EnumMap<Privilege, PrivilegeLevel>(Privilege.class);

  protected PrivilegeEntry(String schema, String scope) {
    super(schema, scope);
  }

  public void setPrivilege(Privilege privilege, PrivilegeLevel level) {
    levels.put(privilege, level);
  }

  public PrivilegeLevel getPrivilege(Privilege privilege) {
    PrivilegeLevel level = levels.get(privilege);
    // A privilege never set reads as NO, so absent and denied look the same.
    return level == null ? PrivilegeLevel.NO : level;
  }

  /** A positive level holds every privilege (All_priv); 0 or less holds none of them through All_priv. */
  @Override
  public void setLevel(int value) {
    setPrivilege(Privilege.All_priv, value > 0 ? PrivilegeLevel.YES : PrivilegeLevel.NO);
  }

  @Override
  public void grant(Privilege privilege) {
    setPrivilege(privilege, PrivilegeLevel.YES);
  }

  @Override
  public boolean check(Privilege privilege) {
    // Only the exact privilege counts: All_priv at YES does not make check(Select_priv) true.
    return getPrivilege(privilege) == PrivilegeLevel.YES;
  }

  @Override
  public AbstractPrivilegeEntry copy() {
    PrivilegeEntry copy = new PrivilegeEntry(name, host);
    // The map is copied, so grants on the copy leave this entry's map unchanged.
    copy.levels = new EnumMap<Privilege, PrivilegeLevel>(levels);
    return copy;
  }

  @Override
  public Object clone() {
    return copy();
  }
}
