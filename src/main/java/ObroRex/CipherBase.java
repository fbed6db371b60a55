package ObroRex;

/**
 * Parameter preset of a cipher or key derivation: a size, a lane count, a flag, a variant and a
 * round count.
 */
public class CipherBase {
  protected int size;
  protected int lanes;
  protected boolean keyed;
  protected int variant;
  protected int rounds;

  public void configure(int size, int lanes, boolean keyed) {
    this.size = size;
    this.lanes = lanes;
    // Only these three change; variant and rounds keep their values.
    this.keyed = keyed;
  }
}
