package ObroRex;

/**
 * A packet field of {@code width} bytes taken from {@code data}.
 */
abstract class FieldBase {
  protected int width;
  protected byte[] data;

  /**
   * Writes width bytes taken from data.
   */
  public abstract void write(PacketWriter writer) throws PacketException;
}
