package ObroRex;

import java.util.ArrayList;

/**
 * The definition files (models) a Projects field's columns come from, each with the path its
 * columns are read under, the prefix of their names and whether they keep their keys.
 */
public class ModelList {
  private final ArrayList<String[]> models = new ArrayList<String[]>();

  public ModelList() {
  }

  /** One model read at the field's own path, unprefixed, keys kept. */
  public ModelList(String model) {
    add(model, "", "", true);
  }

  public void add(String model, String pathPrefix, String namePrefix, boolean allowKeys) {
    // Each model is four strings. allowKeys is stored as "true" or "false" and parsed back by
    // allowsKeys.
    models.add(new String[] {model, pathPrefix, namePrefix, String.valueOf(allowKeys)});
  }

  public int size() {
    return models.size();
  }

  /**
   * i runs from 0 to size() - 1. Beyond that the list throws IndexOutOfBoundsException.
   */
  public String getModel(int i) {
    return models.get(i)[0];
  }

  public String getPath(int i) {
    return models.get(i)[1];
  }

  public String getPrefix(int i) {
    return models.get(i)[2];
  }

  public boolean allowsKeys(int i) {
    return Boolean.parseBoolean(models.get(i)[3]);
  }
}
