package ObroRex;

/**
 * A value in a slot of a window-stage row: an argument's value, a function's state, or a
 * PARTITION BY or ORDER BY key.
 */
public interface FieldValue {
}
