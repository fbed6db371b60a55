package ObroRex;

/**
 * The kind of a schema: Information, Gist, Repository_<name>, Project_<number>_<title>, or none.
 * The constants are ScopeType instances, so both names give the same object.
 */
public class ObjectKind {
  /**
   * These are ScopeType objects, not ObjectKind ones, so a kind compared by reference must be
   * compared against them.
   */
  public static final ScopeType NONE = new ScopeType("NONE");
  public static final ScopeType INFORMATION = new ScopeType("INFORMATION");
  public static final ScopeType GIST = new ScopeType("GIST");
  public static final ScopeType REPOSITORY = new ScopeType("REPOSITORY");
  public static final ScopeType PROJECT = new ScopeType("PROJECT");

  private final String name;

  /**
   * The constants above do not use this constructor.
   */
  ObjectKind(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
