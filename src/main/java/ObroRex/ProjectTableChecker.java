package ObroRex;

/**
 * Tells the tables of a project's items: Items and the child tables made from its fields.
 */
public class ProjectTableChecker {
  public static boolean isProjectItemsTable(TableMetadata table) {
    return "Items".equalsIgnoreCase(table.getTableName())
        || !StringUtil.isEmpty(table.getAttribute("other:itemschildtablesourcefieldname"));
  }
}
