/*
 * A digest reporting a 224-bit length. Its reset loads eight fixed 64-bit starting words after the
 * base reset, and clone copies the running state into a new instance.
 */
package ObroRex;

public class Digest224 extends BaseDigest
{
  public Digest224()
  {
    digestLength = 224;
    reset();
  }
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    Digest224 other = new Digest224();
    copyTo(other);
    return other;
  }
  @Override
  public void reset()
  {
    super.reset();
    state[0] = -8341449602262348382L;
    state[1] = 8350123849800275158L;
    state[2] = 2160240930085379202L;
    state[3] = 7466358040605728719L;
    state[4] = 1111592415079452072L;
    state[5] = 8638871050018654530L;
    state[6] = 4583966954114332360L;
    state[7] = 1230299281376055969L;
  }
}
