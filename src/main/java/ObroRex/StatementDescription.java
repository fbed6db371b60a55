package ObroRex;

/**
 * Describes a prepared statement's parameters and result as a stage reports it.
 */
public class StatementDescription {
}
