package ObroRex;

/**
 * Describes a table or view as a stage lists it.
 */
public class TableMetadata extends MetadataItem {
}
