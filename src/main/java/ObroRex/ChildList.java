package ObroRex;

import java.util.ArrayList;

/**
 * Conditions on a column that apply together.
 */
class ChildList extends ArrayList<ChildRef> implements JoinGroup {
}
