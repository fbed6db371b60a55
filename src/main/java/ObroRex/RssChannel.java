/*
 * Models an RSS channel element whose fields are stored through getValue and setValue under paths
 * such as "image/url" and "textInput/name". The constructors apply the defaults first and then set
 * the title and description. appendImageXml and appendTextInputXml write their optional blocks
 * only when the required fields are non-empty. clone builds a fresh default channel and copies the
 * children into it.
 */
package ObroRex;

public class RssChannel extends RssElement {
    public RssChannel() {
        // The default constructor uses empty strings for both title and description.
        this("", "");
    }

    public RssChannel(String title, String description) {
        super("channel", "");
        // Defaults are applied before the title and description are set.
        setDefaults();
        initialized = true;
        setTitle(title);
        setDescription(description);
    }

    @Override
    public void setDefaults() {
        super.setDefaults();
        // The generator and docs values are added on top of the base defaults.
        setGenerator("IPWorks Version 8.0 RSS Component");
        setDocs("http://backend.userland.com/rss2");
    }

    public String getGenerator() throws PacketException {
        return getValue("generator");
    }

    public String getImageDescription() throws PacketException {
        return getValue("image/description");
    }

    public String getImageHeight() throws PacketException {
        return getValue("image/height");
    }

    public String getImageLink() throws PacketException {
        return getValue("image/link");
    }

    public String getImageTitle() throws PacketException {
        return getValue("image/title");
    }

    public String getImageUrl() throws PacketException {
        return getValue("image/url");
    }

    public String getImageWidth() throws PacketException {
        return getValue("image/width");
    }

    public String getTextInputDescription() throws PacketException {
        return getValue("textInput/description");
    }

    public String getTextInputLink() throws PacketException {
        return getValue("textInput/link");
    }

    public String getTextInputName() throws PacketException {
        return getValue("textInput/name");
    }

    public String getTextInputTitle() throws PacketException {
        return getValue("textInput/title");
    }

    public void setDescription(String description) throws PacketException {
        setValue("description", description);
    }

    public void setDocs(String docs) throws PacketException {
        setValue("docs", docs);
    }

    public void setGenerator(String generator) throws PacketException {
        setValue("generator", generator);
    }

    public void setTitle(String title) throws PacketException {
        setValue("title", title);
    }

    public void appendImageXml(StringBuffer xml) {
        // The image block is written only when title, url and link are all non-empty; otherwise
        // nothing is appended.
        if (getImageTitle().length() == 0 || getImageUrl().length() == 0 || getImageLink().length() == 0) {
            return;
        }
        xml.append("<image>\r\n<title>" + getImageTitle() + "</title>\r\n");
        xml.append("<url>" + getImageUrl() + "</url>\r\n");
        xml.append("<link>" + getImageLink() + "</link>\r\n");
        // Description, height and width are optional, and each is written only when non-empty.
        // Every line ends with CRLF.
        if (getImageDescription().length() > 0) {
            xml.append("<description>" + getImageDescription() + "</description>\r\n");
        }
        if (getImageHeight().length() > 0) {
            xml.append("<height>" + getImageHeight() + "</height>\r\n");
        }
        if (getImageWidth().length() > 0) {
            xml.append("<width>" + getImageWidth() + "</width>\r\n");
        }
        xml.append("</image>\r\n");
    }

    public void appendTextInputXml(StringBuffer xml) {
        // The text input block needs all four fields non-empty; if any one is empty, nothing is
        // written.
        if (getTextInputDescription().length() == 0 || getTextInputLink().length() == 0 || getTextInputName().length() == 0 || getTextInputTitle().length() == 0) {
            return;
        }
        xml.append("<textinput>\r\n<description>" + getTextInputDescription() + "</description>\r\n");
        xml.append("<link>" + getTextInputLink() + "</link>\r\n");
        xml.append("<name>" + getTextInputName() + "</name>\r\n");
        xml.append("<title>" + getTextInputTitle() + "</title>\r\n</textinput>\r\n");
    }

    @Override
    public Object clone() {
        // The copy starts from a new default channel. Cloneable children are cloned through
        // RssElement.clone, and all other children are added as the same objects.
        RssChannel p = new RssChannel();
        for (int i = 0; i < size(); i++) {
            if (elementAt(i) instanceof Cloneable) {
                p.add(((RssElement) elementAt(i)).clone());
            } else {
                p.add(elementAt(i));
            }
        }
        return p;
    }
}
