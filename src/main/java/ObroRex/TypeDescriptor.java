package ObroRex;

/**
 * The type of the values an expression gives, which the engine hands in.
 */
public interface TypeDescriptor {
}
