/*
 * Orders strings case-insensitively through String.CASE_INSENSITIVE_ORDER; compare casts both
 * arguments to String, so other types throw ClassCastException.
 */
package ObroRex;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator {
	public int compareIgnoreCase(String o1, String o2) {
		return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareIgnoreCase((String) o1, (String) o2);
	}
}
