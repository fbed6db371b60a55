/*
 * Comparator over SortKey values that also offers begin and end calls.
 */
package ObroRex;

import java.util.Comparator;

public interface ComparatorSpec extends Comparator<SortKey>
{
    void begin();

    void end();
}
