package ObroRex;

/**
 * The UpdateQueryKeyColumnProvider capability: the key columns an UPDATE without its key in the
 * WHERE selects first, so it can write row by row.
 */
public class UpdateKeyColumnProvider {
}
