package ObroRex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's runtime row: one value per slot (a slot may hold an aggregate's state) and the
 * number of input rows it stands for.
 */
public class DataRow implements ArgumentContext {
  private static final AtomicInteger STATES = new AtomicInteger();
  private final ArrayList<Object> values;
  /**
   * A row stands for one input row until its count is set.
   */
  private int count = 1;
  /**
   * One counter for all rows, so ids differ across rows too; every change takes a new one.
   */
  private int stateId = STATES.incrementAndGet();

  public DataRow(int capacity) {
    this.values = new ArrayList<>(capacity);
  }

  public DataRow(Object[] values) {
    // A new ArrayList, so the row can grow and its sets never write into the given array.
    this.values = new ArrayList<>(Arrays.asList(values));
  }

  /** The value in slot index, typed as the caller reads it. */
  @SuppressWarnings("unchecked")
  public <T> T getValue(int index) {
    return (T) this.values.get(index);
  }

  public void set(int index, Object value) {
    // Pads with nulls: on a 2-slot row, set(5, x) makes 6 slots, slots 2 to 4 null.
    while (this.values.size() <= index)
      this.values.add(null);
    this.values.set(index, value);
    this.stateId = STATES.incrementAndGet();
  }

  public void add(Object value) {
    this.values.add(value);
    this.stateId = STATES.incrementAndGet();
  }

  public void clear() {
    this.values.clear();
    this.stateId = STATES.incrementAndGet();
  }

  public DataRow copy() {
    // Slots are shared, not deep-copied; the copy gets its own stateId from the constructor.
    DataRow row = new DataRow(this.values.toArray());
    row.count = this.count;
    return row;
  }

  public int getCount() {
    return this.count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  @Override
  public int size() {
    return this.values.size();
  }

  @Override
  public Object get(int index) {
    return this.values.get(index);
  }

  @Override
  public Object argumentAt(int index) {
    return this.values.get(index);
  }

  @Override
  public int getStateId() {
    return this.stateId;
  }
}
