package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class ExceptionFactory extends ErrorReport {
}
