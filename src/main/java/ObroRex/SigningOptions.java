package ObroRex;

/**
 * How messages are signed: identity, key password, hash, default header and mode.
 */
class SigningOptions extends BaseConnection {
  public SigningOptions(Object owner) {
    super(owner);
  }

  public void setDefaultHeader(String value) {
    set("DefaultHeader", value);
  }

  /**
   * The mode is stored as its decimal text.
   */
  public void setMode(int mode) {
    set("Mode", String.valueOf(mode));
  }

  /**
   * The flag is not stored; only the identity is.
   */
  public void setIdentity(String value, boolean flag) {
    set("Identity", value);
  }

  public void setKeyPassword(String value) {
    set("KeyPassword", value);
  }

  public void setHashName(String value) {
    set("HashName", value);
  }
}
