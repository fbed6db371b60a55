package ObroRex;

/**
 * The CompletionState specifies how far a set of changes has been completed.
 */
public enum CompletionState 
{
  /** All changes completed */
  Complete,
  
  /** No changes completed yet */
  None,
  
  /** Changes partially completed */
  Partial
}
