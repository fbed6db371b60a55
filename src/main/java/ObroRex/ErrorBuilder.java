package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class ErrorBuilder extends ErrorReport {
}
