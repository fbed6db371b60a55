/*
 * Groups filter conditions, each keyed by a PathQueryItem and mapped to its RuntimeColumn, for one
 * dotted field path. create selects the filters for a path, indexFilter files each one into the
 * full map and, according to column properties, into the hidden and mirror maps, and merge unions
 * several sets. The ORDER comparator ranks sets by the sizes of those maps and by the
 * case-sensitivity flag.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Represents a collection of related field filters.
 */
public class FilterSet {

    /**
     * A single stateless instance for everyone; because Comparator is raw, compare casts its
     * arguments and throws ClassCastException for anything but a FilterSet.
     */
    public static final FilterSetComparator ORDER = new FilterSetComparator();

    /**
     * Orders filter sets by mirror filter count, flag, hidden filter count and total filter count.
     */
    public static class FilterSetComparator implements Comparator {
        /**
         * Counts sort ascending. Example: a set with 1 mirror filter comes before one with 2,
         * whatever the other counts are.
         */
        public int compareFilters(FilterSet fs1, FilterSet fs2) {
            int result;

            result = compareCounts(fs1.mirrorFilters.size(), fs2.mirrorFilters.size());
            if (result != 0) {
                return result;
            }

            // Sets with the flag set come first
            if (fs1.caseSensitive != fs2.caseSensitive) {
                // The arguments are swapped so that true sorts first: with fs1 true and fs2 false,
                // Boolean.compare(false, true) gives -1.
                result = compareFlags(fs2.caseSensitive, fs1.caseSensitive);
                if (result != 0) {
                    return result;
                }
            }

            result = compareCounts(fs1.hiddenFilters.size(), fs2.hiddenFilters.size());
            if (result != 0) {
                return result;
            }

            return compareCounts(fs1.allFilters.size(), fs2.allFilters.size());
        }

        private int compareCounts(int count1, int count2) {
            return Integer.compare(count1, count2);
        }

        private int compareFlags(boolean flag1, boolean flag2) {
            return Boolean.compare(flag1, flag2);
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareFilters((FilterSet)obj1, (FilterSet)obj2);
        }
    }


    private final boolean caseSensitive;
    private final String name;
    /**
     * Holds every indexed filter; the hidden and mirror maps are subsets keyed by the same
     * conditions.
     */
    private final HashMap<PathQueryItem, RuntimeColumn> allFilters = new HashMap<>();
    private final HashMap<PathQueryItem, RuntimeColumn> mirrorFilters = new HashMap<>();
    private final HashMap<PathQueryItem, RuntimeColumn> hiddenFilters = new HashMap<>();

    /**
     * Private, so sets are built only through create and merge.
     */
    private FilterSet(boolean caseSensitive, String name) {
        this.caseSensitive = caseSensitive;
        this.name = name;
    }

    /**
     * One filter can land in all three maps; indexing the same condition again replaces its column
     * in each map that takes it.
     */
    private void indexFilter(PathQueryItem condition, RuntimeColumn field) throws DataException {
        allFilters.put(condition, field);

        if (field.isHidden()) {
            hiddenFilters.put(condition, field);
        }

        // Mirror filters are also kept separately
        if (StringUtil.toBoolean(field.getProperty("other:mirror"), false)) {
            mirrorFilters.put(condition, field);
        }
    }

    /**
     * Creates a filter set containing all filters that are related
     * through the parent-child reference described by the specified
     * field path.
     *
     */
    public static FilterSet create(boolean caseSensitive, String fieldPath, String name,
        HashMap<PathQueryItem, RuntimeColumn> allFilters, boolean includeParentFilters) throws DataException {
        FilterSet filterSet = new FilterSet(caseSensitive, name);

        String[] components = StringUtil.tokenize(fieldPath, true, ".", true);
        // Example: "Orders" gives one component and takes the top-level branch, while
        // "Orders.Lines.Id" gives three, and only "Orders" and "Lines" are matched below.
        if (components.length <= 1) {
            // A null map or includeParentFilters set to false gives an empty set, not null.
            if (allFilters != null && includeParentFilters) {
                Enumeration e = StringUtil.keys(allFilters);

                while (e.hasMoreElements()) {
                    PathQueryItem condition = (PathQueryItem)e.nextElement();
                    RuntimeColumn col = allFilters.get(condition);

                    // Skip all path filters for top level fields
                    if (!StringUtil.toBoolean(col.getProperty("other:isPathFilter"), false)) {
                        filterSet.indexFilter(condition, col);
                    }
                }
            }

            return filterSet;
        }

        // Every component except the last must match the field of some filter;
        // the first matching filter of each component is added.

        if (allFilters == null) {
            // For a multi-part path, a null map gives null, unlike the empty set of the top-level
            // case.
            return null;
        }

        for (int i = 0; i < components.length - 1; i++) {
            Enumeration e = StringUtil.keys(allFilters);
            String component = components[i];
            boolean found = false;

            while (e.hasMoreElements()) {
                PathQueryItem condition = (PathQueryItem)e.nextElement();
                RuntimeColumn col = allFilters.get(condition);

                // Only the first filter found whose column name matches the component is indexed,
                // even when several match.
                if (StringUtil.isEqual(col.getName(), component)) {
                    filterSet.indexFilter(condition, col);
                    found = true;
                    break;
                }
            }

            // One component without a matching filter makes the whole path fail with null.
            if (!found) {
                return null;
            }
        }

        return filterSet;
    }

    /**
     * Requires at least one set; an empty list makes get(0) throw IndexOutOfBoundsException. The
     * result takes the first set's flag and name.
     */
    public static FilterSet merge(ArrayList<FilterSet> filterSets) {
        FilterSet firstFilterSet = filterSets.get(0);
        FilterSet result = new FilterSet(firstFilterSet.caseSensitive, firstFilterSet.name);

        for (FilterSet filterSet : filterSets) {
            // Later sets overwrite earlier entries that have the same condition.
            StringUtil.putAll(result.allFilters, filterSet.allFilters);
            StringUtil.putAll(result.mirrorFilters, filterSet.mirrorFilters);
            StringUtil.putAll(result.hiddenFilters, filterSet.hiddenFilters);
        }

        return result;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map itself, so changes made by callers change this set.
     */
    public HashMap<PathQueryItem, RuntimeColumn> getFilters() {
        return allFilters;
    }
}
