package ObroRex;

/**
 * A named node of an item tree, with the settings attached to it; a node describes itself as a
 * column.
 */
public abstract class AbstractNode {
  private final String name;
  private ItemSettings settings;

  protected AbstractNode(String name, ParentNode parent) {
    this.name = name;
  }

  public void attachSettings(ItemSettings settings) {
    this.settings = settings;
  }

  public String getTitle() {
    return name;
  }

  /** The type named by the attached settings, else string. */
  public String getDataTypeName() {
    // Falls back to string both with no settings and with settings that name no type.
    return settings == null || settings.dataType == null ? "string" : settings.dataType;
  }

  public String getDataFormat() {
    // Null when no settings are attached, even though getDataTypeName gives a default then.
    return settings == null ? null : settings.format;
  }

  public abstract ItemSettings getSettings();

  protected abstract ColumnDefinition createColumn(int catalogIndex, int schemaIndex);
}
