package ObroRex;

/**
 * A change of ALTER TABLE.
 */
public abstract class TableChange {
}
