package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class ErrorFactory extends ErrorReport {
}
