package ObroRex;

/**
 * A schema an index finds for a message type.
 */
interface SchemaEntry {
}
