/*
 * Resolves where a WEB-INF/RSSBus.xml file lives once, at construction, then reads it on each
 * lookup into a map from lower-cased child element names of the root element to their text. The
 * constructor tries the path mapped by the current host context first, then the given root path,
 * then a bare relative path. loadProfiles reads and parses the whole file on every call. It
 * returns an empty map when the file is missing, and a partial map when reading fails. getProfile
 * calls loadProfiles, so every lookup pays for a full read.
 */
package ObroRex;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class GlobalProfileReader {
    private String configPath = null;

    public GlobalProfileReader(String rootPath) {
        HostContext context = ServiceRegistry.currentContext();
        if (context != null) {
            this.configPath = context.mapPath("~/WEB-INF/RSSBus.xml");
        } else if (rootPath != null) {
            this.configPath = PathUtil.combinePath(rootPath, "WEB-INF/RSSBus.xml");
        } else {
            this.configPath = "WEB-INF/RSSBus.xml";
        }

    }

    public Hashtable loadProfiles() {
        Hashtable profiles = null;
        FileInputStream stream = null;

        try {
            // profiles was just set to null, so this branch always runs.
            if (profiles == null) {
                profiles = new Hashtable();
                // An unset path or a missing file gives an empty map, never null.
                if (StringUtil.isEmpty(this.configPath) || !StringUtil.exists(new File(this.configPath))) {
                    return profiles;
                }

                XmlReader reader = new XmlReader(this, this);
                reader.setBuildDom(true);
                stream = new FileInputStream(this.configPath);
                ByteArrayBuilder content = new ByteArrayBuilder();
                byte[] chunk = new byte[4096];

                int read;
                while((read = stream.read(chunk)) > 0) {
                    content.append(chunk, 0, read);
                }

                reader.setInput(TextEncoding.decode(content.toByteArray()));
                reader.setXPath("/RSSBusGlobalProfile/");

                // Children are addressed by 1-based XPath index. The path is reset to the root
                // after each child, so getChildCount is read from the root again on the next
                // check.
                for(int index = 1; index <= reader.current.getChildCount(); ++index) {
                    reader.setXPath("/RSSBusGlobalProfile/[" + index + "]");
                    String name = reader.getTagName();
                    String value = reader.getText();
                    // Keys are lower-cased, so a later element whose name differs only in case
                    // overwrites an earlier one.
                    profiles.put(name.toLowerCase(), value);
                    reader.setXPath("/RSSBusGlobalProfile/");
                }
            }
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception closeError) {
                }
            }

            // Any failure, including a parse error partway through, returns the entries gathered
            // so far.
            return profiles;
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (Exception closeError) {
            }
        }

        return profiles;
    }

    public String getProfile(String name) {
        Hashtable profiles = this.loadProfiles();
        // name must not be null; lookup ignores case because the stored keys are lower-cased.
        return (String)profiles.get(name.toLowerCase());
    }
}
