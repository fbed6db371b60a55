package ObroRex;

import java.util.Vector;

/**
 * A service call: its input and output fields (SchemaField) and its description.
 */
class RequestModel {
  /**
   * Raw Vectors whose items are SchemaField; description starts empty rather than null.
   */
  public Vector inputs = new Vector();
  public Vector outputs = new Vector();
  public String description = "";
}
