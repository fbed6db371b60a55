package ObroRex;

/**
 * What a function is evaluated for; the engine's is its ExecutionContext.
 */
public interface EvalContext {
}
