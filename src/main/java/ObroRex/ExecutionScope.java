/*
 * Combines scope and cursor roles with keyed item lookup, storage, a completion check and data
 * access.
 */
package ObroRex;

interface ExecutionScope extends ScopeSource, ResultCursor
{
  public ScopeItem lookup(String key) throws Exception;
  public void store(ScopeItem item);
  public boolean isComplete() throws Exception;
  public ScopeData getData();
}
