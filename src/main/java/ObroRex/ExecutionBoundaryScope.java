package ObroRex;

/**
 * Marks an execution boundary in the scope chain, so that lookups made from a nested execution
 * stop at it.
 */
public class ExecutionBoundaryScope extends BaseMetadataConnection
{
  public ExecutionBoundaryScope(ConnectionInfo info, ExecutionStage next)
  {
    super(info, next);
  }

  /**
   * The marker goes on the current scope before delegating, so every scope nested under this
   * execution sees the boundary.
   */
  @Override
  public ResultCursor execute(RepositoryContext context, QueryOptions options, int limit) throws Exception
  {
    // mark the current scope as an execution boundary
    context.getScope().put("EXECUTION_BOUNDARY_MARKER", true);

    // now execute the handler as usual
    return super.execute(context, options, limit);
  }

  //--- public/protected static utilities
  public static boolean isOutermost(RepositoryContext context)
  {
    // Only the presence of the marker is checked, not its value, so any scope with the key counts
    // as a boundary.
    return context.getScope().find("EXECUTION_BOUNDARY_MARKER") == null;
  }

  public static boolean isDefined(RepositoryContext context, String key)
  {
    ScopeMap scope = context.getScope();

    // Walks from the current scope up through its parents and stops at the first scope carrying
    // the boundary marker.
    while(scope != null)
    {
      // check if it's there
      if(scope.containsKey(key))
      {
        return true;
      }

      // check if we've hit a boundary
      if(scope.containsKey("EXECUTION_BOUNDARY_MARKER"))
      {
        return false;
      }
      else
      {
        // next level
        scope = scope.getParent();
      }
    }
    // could not find it
    return false;
  }
}
