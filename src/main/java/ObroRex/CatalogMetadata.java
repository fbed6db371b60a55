package ObroRex;

/**
 * Describes a catalogue as a stage reports it.
 */
public class CatalogMetadata {
  private final String name;

  public CatalogMetadata(String name) {
    // Fixed at construction; there is no setter.
    this.name = name;
  }

  public String getCatalogName() {
    return name;
  }
}
