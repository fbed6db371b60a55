package ObroRex;

import java.util.Hashtable;

/**
 * Values a statement keeps across the rows and pages it reads (parsed JSON, cursors).
 */
public class StateStore extends Hashtable<String, Object> {
}
