package ObroRex;

/**
 * Base of the functions that format a value for a template (beside the SQL engine's functions,
 * which ExpressionFunction bases).
 */
public abstract class AbstractFunction {
}
