/*
 * Abstract node that keeps its item settings both attached through the base class and in its own
 * field, and describes itself as one result column titled by getTitle.
 */
package ObroRex;

public abstract class ItemNode extends AbstractNode implements NodeValue, ParentNode
{
  public ItemNode(String name, ParentNode parent, ItemSettings settings)
  {
    super(name, parent);
    this.attachSettings(settings);
    this.settings = settings;
  }

  @Override
  protected ColumnDefinition createColumn(int catalogIndex, int schemaIndex)
  {
    String title = getTitle();

    // A missing title becomes an empty string, so the column's label and name are never null.
    if(title == null)
    {
      title = "";
    }
    return new ColumnDefinition(catalogIndex, "", "", title, title, this.getDataTypeName(),
      this.getDataFormat(), 16, 0, 1, 0, 0, false, false, false, true, true, false, false, null, null,
      null);
  }

  @Override
  public ItemSettings getSettings()
  {
    return settings;
  }

  ItemSettings settings;
}
