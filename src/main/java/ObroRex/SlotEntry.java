package ObroRex;

/**
 * A slot of a SlotTable: its id, whose low two bits are its kind, under the table's settings.
 */
public class SlotEntry {
  protected final SlotSettings settings;
  protected final long id;

  public SlotEntry(SlotSettings settings, long id) {
    this.settings = settings;
    // The low two bits of the id give its kind. For example, id 6 is binary 110, which is kind 2.
    this.id = id;
  }
}
