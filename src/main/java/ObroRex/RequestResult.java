package ObroRex;

/**
 * A sent request whose response can be read.
 */
public interface RequestResult {
  /** The response of the last attempt, or null when none arrived. */
  ResponseInfo getResponse();
}
