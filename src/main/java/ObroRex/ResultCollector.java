/*
 * A result listener that keeps every processed row in memory, in arrival order, for later reading
 * through getCollected.
 */
package ObroRex;

import java.util.Vector;

public class ResultCollector implements ResultListener {

    private final Vector<PropertySet> results = new Vector<PropertySet>();

    public ResultCollector() {
    }

    @Override
    public void begin(QueryContext qCTX) throws DataException {
    }

    // Stores a detached copy of each row.
    @Override
    public void process(ResultWriter resultWriter) throws DataException {
        PropertySet props = resultWriter.getRow();
        // A new mutable set is filled from the row's items and values, so the stored entry is not
        // the writer's row object.
        PropertySet propsCopy = PropertySets.create();
        propsCopy.setMutable(true);
        propsCopy.setItems(props.getItems());
        propsCopy.setValues(props.getValues());
        results.add(propsCopy);
    }

    /**
     * Returns the live vector, not a snapshot.
     */
    public Vector<PropertySet> getCollected() {
        return results;
    }
}
