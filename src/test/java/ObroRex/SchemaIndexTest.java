/*
 * Checks that the .rsb and .rsd listings together name each file of the schema folder exactly
 * once. It also checks that each listed file's first item has a title and no type.
 */
package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The shipped definitions: schema/index.txt lists exactly the folder, and each file starts with its table or procedure. */
class SchemaIndexTest {
  @Test
  void indexListsEveryDefinitionFile() throws Exception {
    List<String> folder = new ArrayList<String>(Arrays.asList(new File("src/main/resources/schema").list()));
    folder.remove("index.txt");
    folder.sort(null);
    List<String> listed = new ArrayList<String>();
    for (String ext : new String[] {".rsb", ".rsd"}) {
      RemoteReader reader = new RemoteReader(null, ext);
      for (PropertySet item : reader.listItems()) {
        String file = item.get("rsb:filename");
        listed.add(file);
        PropertySet head = reader.readItems(reader.resolve(file)).get(0);
        assertTrue(head.get("info:type") == null && head.get("info:title") != null, file);
      }
    }
    listed.sort(null);
    // Both lists are sorted before comparing, so order is ignored, but a file listed twice or left
    // out makes them differ.
    assertEquals(folder, listed);
  }
}
