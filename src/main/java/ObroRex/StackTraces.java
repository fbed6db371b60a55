package ObroRex;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders an exception's stack trace as text for the log.
 */
public class StackTraces {
  public static String format(Exception e) {
    StringWriter text = new StringWriter();
    // The text includes the traces of the causes.
    e.printStackTrace(new PrintWriter(text));
    return text.toString();
  }
}
