package ObroRex;

/**
 * Describes an index column as a stage reports it.
 */
public class IndexMetadata {
}
