package ObroRex;

/**
 * The side a slot table serves: swapped when the table's own slots are the other side's kinds.
 */
public interface SlotSettings {
  boolean isSwapped();
}
