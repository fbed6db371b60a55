package ObroRex;

/**
 * Where an offline replay reports what differs from its test file: each report is printed to
 * standard error and the replay goes on.
 */
public class TestReporter {
  private static final TestReporter INSTANCE = new TestReporter();

  public static TestReporter getInstance() {
    return INSTANCE;
  }

  public void report(String message) {
    // Never throws to the replay; the report goes to standard error only.
    System.err.println("Offline test: " + message);
  }

  public void report(String message, String expected, String actual) {
    // Lines are joined with CRLF, so expected and actual each print on their own line.
    report(message + "\r\nExpected: " + expected + "\r\nActual: " + actual);
  }

  public void report(Exception e) {
    report(StringUtil.messageOf(e));
  }
}
