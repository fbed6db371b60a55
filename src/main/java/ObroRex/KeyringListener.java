package ObroRex;

/**
 * Hears what a key ring load does.
 */
public interface KeyringListener {
  void onInfo(String message);

  void onWarning(String message);

  /**
   * The code is numeric, for example 117 from a keybox read failure.
   */
  void onError(int code, String message);

  void onKeyAdded(PgpKey key, boolean isPublic, boolean isSecret);
}
