package ObroRex;

/**
 * Tells the tables of a project's items: Items, ItemsView, the project-view tables and the child
 * tables made from its fields.
 */
public class ProjectTableChecker {
  public static boolean isProjectItemsTable(TableMetadata table) {
    // Names compare ignoring case; a table with either attribute set to non-empty text counts
    // whatever its name.
    return "Items".equalsIgnoreCase(table.getTableName()) || "ItemsView".equalsIgnoreCase(table.getTableName())
        || !StringUtil.isEmpty(table.getAttribute("other:projectviewid"))
        || !StringUtil.isEmpty(table.getAttribute("other:itemschildtablesourcefieldname"));
  }
}
