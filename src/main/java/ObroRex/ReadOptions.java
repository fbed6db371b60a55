package ObroRex;

/**
 * Options a reader of a cursor hands to it before reading.
 */
public class ReadOptions {
}
