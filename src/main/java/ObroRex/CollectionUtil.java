package ObroRex;

/** Hashtable helpers under another name; see TableUtil. */
public class CollectionUtil extends TableUtil {
}
