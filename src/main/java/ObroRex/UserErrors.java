package ObroRex;

/**
 * Another name of ErrorReport.
 */
public class UserErrors extends ErrorReport {
}
