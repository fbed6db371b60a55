package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class ConnectionErrors extends ErrorReport {
}
