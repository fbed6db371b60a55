package ObroRex;

/**
 * Where a frame handler puts the packets it receives.
 */
public interface PacketSource {
  int available();

  boolean isClosed();

  boolean isComplete();

  void setComplete(boolean complete);

  /**
   * Takes one packet per call; completion is set apart through setComplete.
   */
  void write(byte[] packet);
}
