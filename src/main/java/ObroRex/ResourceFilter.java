package ObroRex;

/**
 * Reads a column's values out of a document: a subclass opens the text and answers paths into it;
 * a name maps to the path of that name below the current node, and the n-th node at a path is
 * "path[n]".
 */
public abstract class ResourceFilter {
  protected final ResultCursor cursor;
  protected final int index;
  protected final ColumnInfo column;

  protected ResourceFilter(ResultCursor cursor, int index, ColumnInfo column) {
    this.cursor = cursor;
    this.index = index;
    this.column = column;
  }

  protected abstract String resolvePattern(String pattern);

  protected abstract void resetState(boolean clear) throws Exception;

  protected abstract boolean hasMatch(String path, int index);

  protected abstract String readValue(String path) throws Exception;

  protected abstract int getChildCount();

  protected abstract String getChildName(int index);

  /** Opens the content at the path; the flags tell whether the path repeats and whether it is done. */
  protected abstract boolean[] open(String content, String path);

  /**
   * By default a name maps to itself.
   */
  protected String resolveMapping(String name) {
    return name;
  }

  /** The path of the index-th node at the path (from 1) when indexed, else the path. */
  protected String buildPath(String path, int index, boolean indexed) {
    return indexed ? path + "[" + index + "]" : path;
  }
}
