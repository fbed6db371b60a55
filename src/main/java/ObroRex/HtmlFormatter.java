/*
 * Writes rows as a minimal HTML page. header opens html and body, each row becomes its own
 * two-column table of property names and escaped values sorted by name, and footer closes the
 * page.
 */
package ObroRex;

import java.util.Arrays;

class HtmlFormatter implements RowFormatter {

    @Override
    public String footer() throws DataException {
        return "</body></html>";
    }

    @Override
    public String header(PropertySet header, String[] seqNames) throws DataException {
        return "<html><body>";
    }

    @Override
    public String formatRow(PropertySet map) throws DataException {
        String result = "<table>";
        String[] props = map.getNames();
        // Sorting gives each row the same name order, whatever order the property set returns.
        Arrays.sort(props);
        for (int i = 0; i < props.length; i++) {
            String val = map.get(props[i]);
            result += "<tr><td>" + props[i] + "</td><td>" + escape(val) + "</td></tr>";
        }
        result += "</table>";
        return result;
    }

    /** The text with &, <, >, " and ' written as entities, so it shows as text in the page. */
    private static String escape(String s) {
        // A null value yields null, which the concatenation in formatRow writes as "null".
        if (s == null) {
            return null;
        }
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
