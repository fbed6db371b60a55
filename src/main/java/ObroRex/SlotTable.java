/*
 * Allocates slot entries whose keys carry two flag bits, and limits how many live entries each
 * flag combination may have. allocate builds a key from a running counter plus the output and UDP
 * flags. create stores a new entry only while the number of entries sharing the key's low two bits
 * is below that tag's limit. Released and cleared keys go on a free list that containsFreeId
 * searches; allocation never reuses them, since keys come only from the counter.
 */
package ObroRex;

import java.util.Hashtable;
import java.util.Vector;

class SlotTable {

    /**
     * Live entries keyed by their long key; TableUtil does the puts, gets and key iteration.
     */
    private Hashtable entries = new Hashtable();

    private long nextId = 0;

    private SlotSettings settings = null;

    private Vector freeHandles = new Vector();

    /**
     * Per-tag limits, all 0 until set, so create returns null for every key until the matching
     * limit is raised.
     */
    private long limit0 = 0;

    private long limit1 = 0;

    private long limit2 = 0;

    private long limit3 = 0;

    public SlotTable(SlotSettings config) {
        settings = config;
    }

    public SlotEntry allocate(boolean isOutput, boolean isUdp) {
        long k = nextKey(isOutput, isUdp);
        return create(k);
    }

    /**
     * Returns null without storing when the key's tag is at its limit. A key already present is
     * overwritten, but its old entry still counts toward the limit during the check.
     */
    public SlotEntry create(long k) {
        if (!hasCapacity(k)) {
            return null;
        }
        SlotEntry entry = new SlotEntry(settings, k);
        TableUtil.put(entries, k, entry);
        return entry;
    }

    public SlotEntry get(long k) {
        return (SlotEntry) TableUtil.get(entries, k);
    }

    public void release(long k) {
        entries.remove(k);
        // The key is put on the free list even when it was not in the table.
        freeHandles.add(k);
    }

    public void clear() {
        KeyIterator enm = TableUtil.keys(entries);
        while (enm.hasNext()) {
            freeHandles.add(enm.next());
        }
        entries.clear();
    }

    public boolean containsFreeId(long id) {
        for (int i = 0; i < freeHandles.size(); i++) {
            long cur = ((Long) freeHandles.get(i)).longValue();
            if (cur == id) {
                return true;
            }
        }
        return false;
    }

    public long getLimit0() {
        return this.limit0;
    }

    public void setLimit0(long number) {
        this.limit0 = number;
    }

    public long getLimit1() {
        return this.limit1;
    }

    public void setLimit1(long number) {
        this.limit1 = number;
    }

    public long getLimit2() {
        return this.limit2;
    }

    public void setLimit2(long number) {
        this.limit2 = number;
    }

    public long getLimit3() {
        return this.limit3;
    }

    public void setLimit3(long number) {
        this.limit3 = number;
    }

    // Each tag (low two bits of the key) has its own limit; the settings may swap the pairs.
    private boolean hasCapacity(long k) {
        // Unswapped, tags 0, 1, 2 and 3 use limits 0, 2, 1 and 3; swapped, they use limits 2, 0, 3
        // and 1. Example: a non-UDP output key has tag 1 and uses limit2, or limit0 when swapped.
        int key = (int) (k & 0x0000000000000003);
        int count = countWithTag(key);
        long max = 0;
        if (key == 0) {
            if (settings.isSwapped()) {
                max = getLimit2();
            } else {
                max = getLimit0();
            }
        } else if (key == 1) {
            if (settings.isSwapped()) {
                max = getLimit0();
            } else {
                max = getLimit2();
            }
        } else if (key == 2) {
            if (settings.isSwapped()) {
                max = getLimit3();
            } else {
                max = getLimit1();
            }
        } else {
            if (settings.isSwapped()) {
                max = getLimit1();
            } else {
                max = getLimit3();
            }
        }
        // Strict comparison, so a limit of 2 allows two entries with that tag and the third create
        // returns null.
        return count < max;
    }

    /**
     * Scans every key on each call, so the check's cost grows with the table size.
     */
    private int countWithTag(int tag) {
        int count = 0;
        KeyIterator enm = TableUtil.keys(entries);
        while (enm.hasNext()) {
            Long l = (Long) enm.next();
            int tnum = (int) (l.longValue() & 0x0000000000000003);
            if (tnum == tag) {
                count++;
            }
        }
        return count;
    }

    // The low two bits carry the flags; the rest is a running counter.
    private long nextKey(boolean isOutput, boolean isUdp) {
        long val = 0;
        // The shift makes room for the flag bits and the mask clears the sign bit. Example: nextId
        // 5 gives 20; a non-UDP output key adds 1 for 21 (tag 1), while an input UDP key adds 2
        // for 22 (tag 2).
        val = (nextId << 2) & 0x7FFFFFFFFFFFFFFFL;
        if (!isUdp) {
            val += 1;
        }
        // Bit 0 marks non-UDP and bit 1 marks input (not output).
        if (!isOutput) {
            val += 2;
        }
        nextId++;
        return val;
    }
}
