package ObroRex;

/**
 * A value a transformer takes or gives.
 */
public interface Value {
}
