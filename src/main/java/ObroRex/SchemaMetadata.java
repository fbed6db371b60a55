package ObroRex;

/**
 * Describes a schema as a stage reports it.
 */
public class SchemaMetadata {
}
