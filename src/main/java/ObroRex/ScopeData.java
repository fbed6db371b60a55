package ObroRex;

import java.util.Hashtable;

/**
 * The items a scope holds, by name.
 */
public class ScopeData extends Hashtable<String, ScopeItem> {
}
