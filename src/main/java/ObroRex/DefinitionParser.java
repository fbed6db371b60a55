package ObroRex;

/**
 * Another name of ArgumentParser.
 */
class DefinitionParser extends ArgumentParser {
}
