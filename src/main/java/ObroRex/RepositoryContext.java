package ObroRex;

/**
 * A statement as the stages see it: the scope its options and marks are kept in.
 */
public interface RepositoryContext {
  /**
   * The same scope holds both the statement's options and its marks.
   */
  ScopeMap getScope();
}
