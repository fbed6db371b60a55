package ObroRex;

/**
 * The DeleteQueryKeyColumnProvider capability: the key columns a DELETE without its key in the
 * WHERE selects first, so it can delete row by row.
 */
public class DeleteKeyColumnProvider {
}
