package ObroRex;

import java.util.ArrayList;

/**
 * One selected flag per item, by index.
 */
public class SelectionSet extends ArrayList<Boolean> {
}
