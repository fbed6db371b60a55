/*
 * An XML item element with title, description and link children plus an optional guid. getText
 * serializes the element through writeTo while it is marked dirty and otherwise returns the stored
 * text.
 */
package ObroRex;

public class RssItem extends XmlElement
{
  public RssItem()
  {
    this("", "", "");
  }

  public RssItem(String title, String description, String link)
  {
    super("item", "");
    this.dirty = true;
    setTitle(title);
    setDescription(description);
    setLink(link);
  }

  public String getText() throws PacketException
  {
    if(dirty)
    {
      StringBuffer buffer = new StringBuffer();

      writeTo(buffer);
      text = buffer.toString();
    }
    return text;
  }

  public void setDescription(String description) throws PacketException
  {
    setChild("description", description);
  }

  public void setLink(String link) throws PacketException
  {
    setChild("link", link);
  }

  public void setTitle(String title) throws PacketException
  {
    setChild("title", title);
  }

  public void setGuid(String guid)
  {
    // Changing the guid marks the item dirty, so the next getText rewrites the text.
    this.guid = guid;
    this.dirty = true;
  }

  @Override
  public Object clone()
  {
    // Starts from a new item, adds each child, cloning those that implement Cloneable and sharing
    // the rest, and finally copies the guid.
    RssItem rssItem = new RssItem();

    for(int i = 0; i < size(); i++)
    {
      if(elementAt(i) instanceof Cloneable)
      {
        rssItem.add(((XmlElement)elementAt(i)).clone());
      }
      else
      {
        rssItem.add(elementAt(i));
      }
    }
    rssItem.setGuid(guid);
    return rssItem;
  }

  @Override
  public void writeBody(StringBuffer buffer)
  {
    super.writeBody(buffer);

    // A guid is written as its own element only when non-empty, after the standard children.
    if(guid.length() > 0)
    {
      buffer.append("<guid>" + guid + "</guid>\r\n");
    }
  }

  // Protected or private instance fields
  private String text = "";
  private String guid = "";
  private boolean pending = true;
}
