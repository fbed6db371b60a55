package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class SqlErrors extends ErrorReport {
}
