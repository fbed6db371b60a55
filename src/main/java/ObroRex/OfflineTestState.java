package ObroRex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The test file an offline replay reads: its name, text and lines, and the index of the next
 * directive line.
 */
public class OfflineTestState {
  public String testName;
  public String content = "";
  public String[] lines = new String[0];
  public int index;

  /** Reads the test file unless it is the one loaded. */
  public void load(String testName, TestContext context) throws DataException {
    // Loading the same name again returns here and keeps the index, so the replay goes on where it
    // stopped. A null name throws here.
    if (testName.equals(this.testName)) {
      return;
    }
    try {
      content = new String(Files.readAllBytes(Paths.get(testName)), Charset.forName(context.getEncoding()));
    } catch (IOException e) {
      throw new DataException("The test file " + testName + " cannot be read: " + e.getMessage(), e);
    }
    // With limit -1, trailing empty strings are kept, so a final newline gives an empty last line.
    // Both CRLF and LF end a line.
    lines = content.split("\r?\n", -1);
    index = 0;
    this.testName = testName;
  }

  /** Forgets the file and starts over at its first line. */
  public void clear() {
    testName = null;
    content = "";
    lines = new String[0];
    index = 0;
  }

  public void releaseState() {
    clear();
  }
}
