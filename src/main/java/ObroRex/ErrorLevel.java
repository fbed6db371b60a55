package ObroRex;

/**
 * How listing errors are reported: logged and skipped by default, all thrown with All.
 */
public enum ErrorLevel {
  /**
   * valueOf is case-sensitive, so the text must be "Default" or "All" exactly.
   */
  Default, All
}
