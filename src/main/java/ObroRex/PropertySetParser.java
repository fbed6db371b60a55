package ObroRex;

/**
 * Another name of ArgumentParser.
 */
class PropertySetParser extends ArgumentParser {
}
