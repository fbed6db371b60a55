package ObroRex;

import java.util.Hashtable;

/**
 * Data kept by id.
 */
public class DataStore extends Hashtable<String, byte[]> {
}
