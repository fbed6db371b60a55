package ObroRex;

/**
 * Describes a foreign key column as a stage reports it.
 */
public class ForeignKeyMetadata {
}
