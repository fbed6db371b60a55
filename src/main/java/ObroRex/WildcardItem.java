package ObroRex;

/**
 * {@code *} or {@code table.*} in a select list, or the argument of {@code COUNT(*)}.
 */
public class WildcardItem extends Element implements WildcardNode {
  public WildcardItem(TableReference table) {
    this.table = table;
    this.name = "*";
  }

  @Override
  void format(ExpressionFormatter f, StringBuilder sb) {
    // The alias qualifies the star when there is one, otherwise the table name, as in t.*.
    if (table != null)
      sb.append(f.identifier(table.getAlias() != null ? table.getAlias() : table.getTable())).append('.');
    sb.append('*');
  }
}
