package ObroRex;

import java.util.Hashtable;

/**
 * Objects kept for the life of one connection, by name (such as the introspected schema).
 */
public class AttributeStore extends Hashtable<String, Object> {
}
