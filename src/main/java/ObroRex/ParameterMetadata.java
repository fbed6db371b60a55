package ObroRex;

/**
 * Describes a procedure parameter as a stage lists it.
 */
public class ParameterMetadata extends MetadataItem {
}
