package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class ErrorFormatter extends ErrorReport {
}
