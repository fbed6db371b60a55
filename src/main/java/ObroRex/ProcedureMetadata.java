package ObroRex;

/**
 * Describes a stored procedure as a stage lists it.
 */
public class ProcedureMetadata extends MetadataItem {
}
