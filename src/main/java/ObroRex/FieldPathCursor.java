/*
 * Tracks a position in a tree of segment definitions while input items are matched against it.
 * Each cursor holds a parent link, a child index and an occurrence count. Callers descend into a
 * child, move back up through getParent, move on with advance or skipToNext, and call increment
 * after each match. matchesItem decides whether an item fits the current child and may move the
 * index to a same-level sibling, with findMatchIndex and estimateCost accepting only candidates
 * whose pattern matches at a cost of zero.
 */
package ObroRex;

/**
 * Walks the children of a segment node; index is the current child and count counts how many times
 * it has occurred.
 */
class FieldPathCursor extends CursorBase {
    private SegmentNode field;        // The field definition
    private FieldPathCursor parent;   // Optional parent if this is a subgroup
    private int index;
    private int count;

    public FieldPathCursor() {
        parent = null;
        field = null;
        index = 0;
        count = 0;
    }

    /**
     * The count starts at zero; descend passes 0 as the index, so a child cursor begins at its
     * first child.
     */
    public FieldPathCursor(FieldPathCursor parent, SegmentNode field, int index) {
        this.parent = parent;
        this.field = field;
        this.index = index;
        count = 0;
    }

    public String path() {
        String result = parent == null ? "" : parent.path();

        // Builds a path like "/2[0]/1[3]"; count is one past the occurrence index, so a child not
        // yet counted shows [-1].
        result += "/" + index + "[" + (count - 1) + "]";

        return result;
    }

    /**
     * Resets the count for the new child; once the index runs past the last child, false is
     * returned and every guarded accessor treats the position as out of range.
     */
    public boolean advance() {
        index++;
        count = 0;

        return index < field.getChildCount();
    }

    /**
     * Type code 2 is treated as a sequence and 3 as a group; matchesItem and skipToNext test the
     * same codes directly.
     */
    public boolean isSequence() {
        return field.getType() == 2;
    }

    public boolean isGroup() {
        return field.getType() == 3;
    }

    /**
     * Each accessor uses this range guard, giving a neutral value (empty string, 0, -1, false or
     * null) instead of throwing.
     */
    public String currentName() {
        if (index < 0 || index >= field.getChildCount()) {
            return "";
        }

        return field.getChild(index).getName();
    }

    public int currentCount() {
        if (index < 0 || index >= field.getChildCount()) {
            return 0;
        }

        // A maximum of 0 never limits repeats, because matchesItem applies the limit only when it
        // is above zero.
        return field.getChild(index).getMaxOccurs();
    }

    public int currentLevel() {
        if (index < 0 || index >= field.getChildCount()) {
            return -1;
        }

        // A level of -1 turns off the level rules in skipToNext and matchesItem.
        return field.getChild(index).getIndex();
    }

    public boolean matchesName(String name) {
        return currentName().equals(name);
    }

    public String currentType() {
        if (index < 0 || index >= field.getChildCount()) {
            return "";
        }

        return field.getSegment(index).getTag();
    }

    public String currentValue() {
        if (index < 0 || index >= field.getChildCount()) {
            return "";
        }

        return field.getField(index).getTag();
    }

    public boolean isCurrentFlagged() {
        if (index < 0 || index >= field.getChildCount()) {
            return false;
        }

        return field.isLoopAt(index);
    }

    public boolean isCurrentRepeated() {
        if (index < 0 || index >= field.getChildCount()) {
            return false;
        }

        return field.isSegmentAt(index);
    }

    public SegmentLeaf currentNode() {
        if (index < 0 || index >= field.getChildCount()) {
            return null;
        }

        return field.getLoop(index);
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    /**
     * The child receives the current count, so the range check is made against how often it
     * actually occurred.
     */
    public void reportOccurrence(ErrorReporter callback, int lineNo, String position, int minOccurs, int maxOccurs) {
        if (index < 0 || index >= field.getChildCount()) {
            return;
        }

        field.getChild(index).reportOccurrenceError(callback, count, lineNo, position, minOccurs, maxOccurs);
    }

    public void reportMissing(ErrorReporter callback, int lineNo, Item errorItem) {
        if (index < 0 || index >= field.getChildCount()) {
            return;
        }

        SegmentNode subfield = field.getChild(index);

        // Only a required child that has not occurred yet is reported.
        if (!subfield.isOptional() && count <= 0) {
            subfield.reportMissing(callback, lineNo, errorItem != null ? errorItem.getText() : null, errorItem.getStart(0), errorItem.getEnd(0));
        }
    }

    public FieldPathCursor descend() {
        if (index < 0 || index >= field.getChildCount()) {
            return null;
        }

        return new FieldPathCursor(this, field.getChild(index), 0);
    }

    public FieldPathCursor getParent() {
        return parent;
    }

    public boolean skipToNext() {
        // A group whose current child has already occurred cannot move on, so the cursor stays
        // where it is.
        if (count > 0 && field.getType() == 3) {
            return false;
        }

        // The count is cleared before the range check, so even a call that returns false leaves it
        // at zero.
        count = 0;

        if (index < 0 || index >= field.getChildCount()) {
            return false;
        }

        // Example: at a level-1 child, with later unvisited children at levels 1 and 2, the
        // level-1 sibling is passed over and the level-2 one is chosen; with level -1, the next
        // unvisited child is chosen.
        int level = field.getChild(index).getIndex();

        for (int i = index + 1; i < field.getChildCount(); i++) {
            SegmentNode entry = field.getChild(i);

            if (!entry.isVisited()) {
                if (level == -1) {
                    index = i;
                    return true;
                } else if (entry.getIndex() > level) {
                    index = i;
                    return true;
                }
            }
        }

        return false;
    }

    public boolean matchesItem(Item item) {
        if (index < 0 || index >= field.getChildCount()) {
            return false;
        }

        if (count > 0 && field.getType() == 3) {
            return false;
        }

        if (!matchesName(item.getName())) {
            return false;
        }

        // The occurrence limit applies to the first child of a sequence and to repeated children.
        // Example: with a maximum of 3 and a count of 3, a fourth item is rejected.
        if (((field.getType() == 2 && index == 0) || isCurrentRepeated())
            && currentCount() > 0 && getCount() >= currentCount()) {
            return false;
        }

        int level = currentLevel();

        // With no level, a matching name is enough.
        if (level == -1) {
            return true;
        }

        // Tries to move onto a same-level sibling whose pattern fits the item exactly.
        int nearestMatchIndex = findMatchIndex(this, level, item);

        if (nearestMatchIndex >= 0) {
            index = nearestMatchIndex;

            return true;
        }

        // If any ancestor has an exact-fit candidate for the item, this level declines it so the
        // ancestor can take it.
        for (FieldPathCursor iter = parent; iter != null; iter = iter.parent) {
            nearestMatchIndex = findMatchIndex(iter, level, item);
            if (nearestMatchIndex >= 0) {
                return false;
            }
        }

        return this.matchesName(item.getName());
    }

    /**
     * Checks the current child first, then scans forward and then backward over unvisited siblings
     * on the same level, returning the first index whose name and zero-cost pattern fit, or -1.
     */
    private static int findMatchIndex(FieldPathCursor current, int level, Item item) {
        if (current.index < 0 || current.index >= current.field.getChildCount()) {
            return -1;
        }

        // If the name at the current index differs, no sibling is tried.
        if (!current.matchesName(item.getName())) {
            return -1;
        }

        if (current.estimateCost(current.index, item) == 0) {
            return current.index;
        }

        int currentLevel = current.currentLevel();

        for (int i = current.index + 1; i < current.field.getChildCount(); i++) {
            SegmentNode entry = current.field.getChild(i);

            // Visited entries are skipped without ending the scan; an unvisited entry on another
            // level ends it.
            if (!entry.isVisited()) {
                if (entry.getIndex() != currentLevel) {
                    break;
                } else if (entry.getName().equals(item.getName()) && current.estimateCost(i, item) == 0) {
                    return i;
                }
            }
        }

        // The backward scan gives up at once on a level change, where the forward scan only breaks
        // and still lets this scan run.
        for (int i = current.index - 1; i >= 0; i--) {
            SegmentNode entry = current.field.getChild(i);

            if (!entry.isVisited()) {
                if (entry.getIndex() != currentLevel) {
                    return -1;
                } else if (entry.getName().equals(item.getName()) && current.estimateCost(i, item) == 0) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Type 2 children are scored against the first element of their group and type 1 children
     * against themselves; item.match adds to the counter, and findMatchIndex accepts only a value
     * of 0.
     */
    private int estimateCost(int index, Item item) {
        SegmentNode field = this.field.getChild(index);
        Counter counter = new Counter();

        SegmentLeaf pattern = null;

        if (field.getType() == 2) {
            pattern = ((SegmentGroup)field).getElement(0);
        } else if (field.getType() == 1) {
            pattern = (SegmentLeaf)field;
        }

        if (pattern != null) {
            item.match(pattern, counter);
            return counter.getValue();
        }

        // Entries without a pattern get a high cost
        return 10000;
    }
}
