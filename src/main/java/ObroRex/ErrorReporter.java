package ObroRex;

/**
 * Another name of ErrorCollector.
 */
class ErrorReporter extends ErrorCollector {
}
