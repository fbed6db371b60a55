package ObroRex;

/**
 * An expression of a statement, as the dialects and formatters see it.
 */
public interface Expression {
}
