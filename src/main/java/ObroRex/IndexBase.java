package ObroRex;

/**
 * Base of the indexes that find a schema for a document.
 */
abstract class IndexBase {
}
