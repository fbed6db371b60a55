package ObroRex;

/**
 * Holds a record's PublicKeyInfo.
 */
public class PublicKeyInfoHolder {
  private PublicKeyInfo info;

  public void set(PublicKeyInfo info) {
    // Replaces any earlier info.
    this.info = info;
  }
}
