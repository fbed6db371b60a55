package ObroRex;

/**
 * Failure decoding an encoded value.
 */
public class DecodingException extends PacketException {
  /**
   * DerNode throws this when an element's length runs past the input.
   */
  public DecodingException(int code, String message) {
    super(code, message);
  }
}
