package ObroRex;

/**
 * A table as a statement names it.
 */
public interface TableRef {
  String getName();
}
