package ObroRex;

/**
 * Describes a primary key column as a stage reports it.
 */
public class PrimaryKeyMetadata {
}
