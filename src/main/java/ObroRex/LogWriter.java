package ObroRex;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The connection's log: a line goes to the Logfile when its level (1 errors ... 5 wire data) is
 * at most the Verbosity and its module is among LogModules (all modules when that is empty).
 */
public class LogWriter {
  private final String logfile;
  private final int verbosity;
  private final String modules;

  public LogWriter(String logfile, int verbosity, String modules) {
    this.logfile = logfile;
    this.verbosity = verbosity;
    // Spaces are removed, the list is lower-cased and wrapped in semicolons, so "HTTP; Bulk"
    // becomes ";http;bulk;" and only whole names match.
    this.modules = modules == null ? "" : ";" + modules.replace(" ", "").toLowerCase() + ";";
  }

  /** Whether a line of that level and module would be written. */
  public boolean isEnabled(int level, String module) {
    // Two characters or fewer (";;" from an empty setting) lets every module through, and so does
    // a null module. No Logfile means nothing is enabled.
    return !StringUtil.isEmpty(logfile) && level <= verbosity
        && (modules.length() <= 2 || module == null || modules.contains(";" + module.toLowerCase() + ";"));
  }

  public void log(int level, LogCategory category, String message) {
    write(level, category.name(), message);
  }

  public void log(int level, LogCodes code, Exception e) {
    write(level, code.name(), e == null ? null : String.valueOf(e.getMessage()));
  }

  /** A line of the module at level 3. */
  public void log(String module, String message) {
    write(3, module, message);
  }

  public void log(String message, LogLevel level) {
    write(level.ordinal() + 1, level.name(), message);
  }

  /**
   * Synchronized so that lines from several threads are not interleaved in the file.
   */
  protected synchronized void write(int level, String module, String message) {
    if (!isEnabled(level, module)) {
      return;
    }
    String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    // The file is opened for appending and closed again for every line.
    try (PrintWriter out = new PrintWriter(new FileWriter(logfile, true))) {
      out.println(stamp + "\t" + level + "\t" + module + "\t" + message);
    } catch (IOException ignored) {
      // a log that cannot be written must not fail the statement
    }
  }
}
