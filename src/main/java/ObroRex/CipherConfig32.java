/*
 * Sets up the base configuration with configure(32, 4, false), then sets rounds to three.
 */
package ObroRex;

class CipherConfig32 extends BaseCipherConfig
{
  public CipherConfig32()
  {
    configure(32, 4, false);
    rounds = 3;
  }
}
