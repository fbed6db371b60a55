package ObroRex;

/**
 * An EDI document or interchange: its standard, its version and the document that holds it.
 */
class EdiDocument {
  private final int standard;
  private final String version;
  private final EdiDocument parent;

  /**
   * The standard code, the version and the parent are stored as given, without checks. The parent
   * may be null.
   */
  public EdiDocument(int standard, String version, EdiDocument parent) {
    this.standard = standard;
    this.version = version;
    this.parent = parent;
  }

  public int getStandard() {
    return standard;
  }

  public String getVersion() {
    return version;
  }

  public EdiDocument getParent() {
    return parent;
  }
}
