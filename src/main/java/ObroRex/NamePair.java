/*
 * Pairs two CheckedBuffer objects and exposes their text. The clone is Object's shallow copy, so
 * it shares both buffers with the original.
 */
package ObroRex;

public class NamePair implements Cloneable {
  private CheckedBuffer primary;
  private CheckedBuffer secondary;

  public NamePair () {
    primary = new CheckedBuffer();
    secondary = new CheckedBuffer();
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  public String getPrimary() { return primary.getText(); }
    
  public String getSecondary() { return secondary.getText(); }
}
