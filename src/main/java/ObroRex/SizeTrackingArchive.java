package ObroRex;

/**
 * An archive that keeps the size of its selected items and is asked before each entry.
 */
public interface SizeTrackingArchive extends ArchiveHandler {
  /**
   * This takes the total size of the selected items.
   */
  void setSelectedSize(long size);

  /** May set skip[0] to skip the entry. */
  void prepareEntry(int index, boolean[] skip);
}
