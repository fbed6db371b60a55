package ObroRex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads the schema definition files: tables and views (.rsd) or procedures (.rsb), from the
 * Location directory when it exists, else from the shipped schema folder that schema/index.txt
 * lists. A file holds one item a line of TAB-separated key=value fields; the first field is the
 * kind: table or procedure (item 0), column (info:type=data), input or output. A key without a
 * prefix gets "info:"; a repeated key adds a value; a line starting with # is a comment.
 */
public class RemoteReader {
  /**
   * The prefix of the shipped files and of index.txt among the class loader's resources.
   */
  private static final String SHIPPED = "schema/";

  private final ConnectionInfo connection;
  private final String extension;

  /** A reader of the files with this extension; null means .rsd. */
  public RemoteReader(ConnectionInfo connection, String extension) {
    this.connection = connection;
    // Lowercased to match listItems' lowercased file names; ".RSB" becomes ".rsb".
    this.extension = (extension == null || extension.isEmpty() ? ".rsd" : extension).toLowerCase(Locale.ROOT);
  }

  /** One set per definition file with this reader's extension, naming the file in rsb:filename. */
  public List<PropertySet> listItems() throws DataException {
    List<PropertySet> items = new ArrayList<PropertySet>();
    for (String file : fileNames()) {
      if (file.toLowerCase(Locale.ROOT).endsWith(extension)) {
        PropertySet item = PropertySets.create();
        item.set("rsb:filename", file);
        items.add(item);
      }
    }
    return items;
  }

  /** The definition file of that name, whatever its case; the extension may be left out. */
  public String resolve(String name) throws DataException {
    for (String file : fileNames()) {
      // For example, "Orders" finds "orders.rsd". The first match in fileNames order wins.
      if (file.equalsIgnoreCase(name) || file.equalsIgnoreCase(name + extension)) {
        return file;
      }
    }
    // Marked as not found, apart from a read failure.
    throw new DataException("The definition file '" + name + "' does not exist.").setNotFound(true);
  }

  /** The items of a file that {@link #resolve} named: item 0 describes the table or procedure. */
  public List<PropertySet> readItems(String file) throws DataException {
    List<PropertySet> items = new ArrayList<PropertySet>();
    try (BufferedReader in = open(file)) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        // Blank lines and # comments give no item, so item 0 is always the first real line.
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        // split drops trailing empty fields. A field without '=', or one starting with '=', is
        // skipped.
        String[] fields = line.split("\t");
        PropertySet item = PropertySets.create();
        // Kinds other than column, input and output, such as table or procedure, get no info:type.
        String kind = fields[0].trim();
        if (kind.equals("column")) {
          item.set("info:type", "data");
        } else if (kind.equals("input") || kind.equals("output")) {
          item.set("info:type", kind);
        }
        for (int i = 1; i < fields.length; i++) {
          // The value starts after the first '='; "default=a=b" gives info:default "a=b".
          int eq = fields[i].indexOf('=');
          if (eq > 0) {
            String key = fields[i].substring(0, eq);
            // add, not set, so a repeated key keeps every value.
            item.add(key.indexOf(':') < 0 ? "info:" + key : key, fields[i].substring(eq + 1));
          }
        }
        items.add(item);
      }
    } catch (IOException e) {
      throw new DataException("Could not read the definition file '" + file + "': " + e.getMessage(), e);
    }
    return items;
  }

  /** The Location directory, when the setting names one that exists. */
  private File location() {
    String location = connection == null ? null : connection.getProperty("Location");
    File dir = location == null || location.isEmpty() ? null : new File(location);
    // Location is used only when it names an existing directory; otherwise the shipped files are
    // read.
    return dir != null && dir.isDirectory() ? dir : null;
  }

  private List<String> fileNames() throws DataException {
    File dir = location();
    if (dir != null) {
      // File.list returns null on an I/O error, which is read as an empty directory.
      String[] names = dir.list();
      List<String> files = new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
      // Sorted so the order does not depend on the file system; shipped files keep index.txt's
      // order.
      files.sort(String.CASE_INSENSITIVE_ORDER);
      return files;
    }
    List<String> files = new ArrayList<String>();
    // Each nonblank line of index.txt, trimmed, is a file name.
    try (BufferedReader in = open("index.txt")) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (!line.trim().isEmpty()) {
          files.add(line.trim());
        }
      }
    } catch (IOException e) {
      throw new DataException("Could not read the schema index: " + e.getMessage(), e);
    }
    return files;
  }

  private BufferedReader open(String file) throws IOException {
    File dir = location();
    // Location is checked again on each open, so a file listed from the directory is read from it
    // only while the directory still exists.
    InputStream stream = dir != null ? new FileInputStream(new File(dir, file))
        : RemoteReader.class.getClassLoader().getResourceAsStream(SHIPPED + file);
    // getResourceAsStream gives null for a missing resource; that becomes an IOException and then
    // a DataException.
    if (stream == null) {
      throw new IOException("no resource " + SHIPPED + file);
    }
    // Read as UTF-8, whatever the platform's default charset.
    return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
  }
}
