package ObroRex;

import javax.crypto.Mac;

/**
 * A running MAC (the JDK's Mac).
 */
public class MacEngine {
  final Mac mac;

  MacEngine(Mac mac) {
    this.mac = mac;
  }

  /** Adds {@code len} bytes of {@code in} to the MAC; {@code out} is left as it is. */
  public void process(byte[] in, int off, int len, byte[] out, int outOff) {
    // Only the MAC is updated. The result is read from the Mac itself and never written to out.
    update(in, off, len);
  }

  public void update(byte[] in, int off, int len) {
    mac.update(in, off, len);
  }

  public void reset() {
    mac.reset();
  }
}
