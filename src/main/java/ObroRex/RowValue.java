package ObroRex;

/**
 * A value made of several values, read by position.
 */
public interface RowValue extends Value {
  Value get(int index);
}
