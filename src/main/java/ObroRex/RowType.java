package ObroRex;

/**
 * The kind of row a cursor produces for its target.
 */
public class RowType {
}
