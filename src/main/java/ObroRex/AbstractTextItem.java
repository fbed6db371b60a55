package ObroRex;

/**
 * Base of the text parts of a message; a part can be copied.
 */
abstract class AbstractTextItem implements Cloneable {
}
