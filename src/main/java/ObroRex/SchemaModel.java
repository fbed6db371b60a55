package ObroRex;

import java.util.Vector;

/**
 * The fields (SchemaField) a service's schema declares.
 */
class SchemaModel {
  public Vector<SchemaField> fields = new Vector<SchemaField>();

  /** The fields of that name. */
  public Vector<SchemaField> findAll(String name) {
    // A new vector each call; empty, never null, when no field matches.
    Vector<SchemaField> found = new Vector<SchemaField>();
    for (SchemaField field : fields) {
      if (field.name.equals(name)) {
        found.add(field);
      }
    }
    return found;
  }

  /** How many fields have that name. */
  public int countReferences(String name) {
    // Counts repeats too: three fields named "id" give 3.
    return findAll(name).size();
  }
}
