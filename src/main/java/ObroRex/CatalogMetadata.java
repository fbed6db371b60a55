package ObroRex;

/**
 * Describes a catalogue as a stage reports it.
 */
public class CatalogMetadata {
}
