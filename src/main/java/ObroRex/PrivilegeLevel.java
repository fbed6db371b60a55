package ObroRex;

/**
 * Whether a privilege is held.
 */
enum PrivilegeLevel {
  /**
   * A privilege absent from a PrivilegeEntry reads as NO.
   */
  NO, YES
}
