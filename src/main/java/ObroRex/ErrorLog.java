package ObroRex;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs errors that have no connection to log to, through java.util.logging.
 */
public class ErrorLog {
  private static final Logger LOGGER = Logger.getLogger(ErrorLog.class.getName());

  public static void log(Exception e) {
    // Logged at WARNING with the stack trace; a null message is still logged.
    LOGGER.log(Level.WARNING, e.getMessage(), e);
  }
}
