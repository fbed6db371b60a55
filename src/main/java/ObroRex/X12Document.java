package ObroRex;

/**
 * An X12 document.
 */
class X12Document extends EdiDocument {
  public X12Document(int standard, String version, EdiDocument parent) {
    super(standard, version, parent);
  }
}
