/*
 * Finds schema entries by EDI version and message type. keys, names and entries are parallel
 * vectors, so entry i belongs to key i and name i. findEntry tries four lookups in order: the key
 * with the full version, the key with a five-character version, any CONTRL key for standard 1, and
 * any name containing the short key for standard 4. addName appends only to names, so the vectors
 * stay aligned only if names are added in the same order as keys and entries.
 */
package ObroRex;

import java.util.Vector;

public class SymbolIndex extends IndexBase {
    private Vector keys = new Vector();
    private Vector names = new Vector();
    private Vector entries = new Vector();
    private String kind = "";
    private String prefix = "";
    private String suffix = "";
    private String separator = "";
    private String label = "";

    public SymbolIndex() {
        this.kind = "Loop";
    }

    public Vector getEntries() {
        return this.entries;
    }

    public SchemaEntry findEntry(EdiDocument document, String messageType) {
        String version = document.getVersion();
        String fullKey = null;
        // For a longer version the full key is kept and the version is cut to five characters, so
        // "004010X098" and "837" give "004010X098-837" and "00401-837".
        if (version.length() > 5) {
            fullKey = (version + '-' + messageType).toUpperCase();
            version = version.substring(0, 5);
        }

        // For X12 documents or their children, a version starting with "0" followed by a nonzero
        // digit gets another leading zero and is cut again, so "04010" becomes "00401".
        if ((document instanceof X12Document || document.getParent() != null && document.getParent() instanceof X12Document) && version != null && version.length() > 2 && version.charAt(0) == '0' && version.charAt(1) != '0') {
            version = "0" + version;
            if (version.length() > 5) {
                version = version.substring(0, 5);
            }
        }

        String key = (version + '-' + messageType).toUpperCase();
        int size = this.keys.size();

        // An entry under the full key wins; else the first key in insertion order that matches the
        // short key is returned.
        int index = fullKey == null ? -1 : this.keys.indexOf(fullKey);
        // An entry under the full key wins; otherwise the first key in insertion order that equals
        // the short key is returned.
        if (index >= 0) {
            return (SchemaEntry)this.entries.get(index);
        }
        for(index = 0; index < size; ++index) {
            if (key.equals(this.keys.get(index))) {
                return (SchemaEntry)this.entries.get(index);
            }
        }

        // A parent document's standard overrides the document's own.
        int standard = document.getStandard();
        EdiDocument parent = document.getParent();
        if (parent != null) {
            standard = parent.getStandard();
        }

        String candidate;
        // Under standard 1, a CONTRL message takes the first key ending in CONTRL, whatever its
        // version.
        if (standard == 1 && EdiNames.matches(messageType, "CONTRL")) {
            size = this.keys.size();

            for(int keyIndex = 0; keyIndex < size; ++keyIndex) {
                candidate = (String)this.keys.get(keyIndex);
                if (candidate.endsWith("CONTRL")) {
                    return (SchemaEntry)this.entries.get(keyIndex);
                }
            }
        }

        // Under standard 4 the short key is matched as a substring of the stored file names.
        if (standard == 4) {
            size = this.names.size();

            for(int nameIndex = 0; nameIndex < size; ++nameIndex) {
                candidate = (String)this.names.get(nameIndex);
                if (candidate.indexOf(key) >= 0) {
                    return (SchemaEntry)this.entries.get(nameIndex);
                }
            }
        }

        return null;
    }

    /**
     * Keeps the last path segment, after turning backslashes into '/' (char 47), with underscores
     * turned into hyphens and upper-cased; "dir\00401_837.json" becomes "00401-837.JSON", which
     * contains the key "00401-837".
     */
    public void addName(String path) {
        path = path.replace("\\", "/");
        path = path.substring(path.lastIndexOf(47) + 1);
        path = path.replace("_", "-");
        path = path.toUpperCase();
        this.names.add(path);
    }
}
