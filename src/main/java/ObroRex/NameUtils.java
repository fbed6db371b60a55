package ObroRex;

import javax.security.auth.x500.X500Principal;

/**
 * X.501 Name helpers.
 */
public class NameUtils {
  public static X500Principal build(NameBuilder name) {
    // Null until decode has run on the builder.
    return name.principal;
  }

  /** The name as RFC 2253 text, such as {@code CN=Duke,O=Example}. */
  public static String format(X500Principal name) {
    return name.getName(X500Principal.RFC2253);
  }
}
