package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Turns the criteria of a GraphQL read into the arguments of its query. Each AND-ed comparison of a
 * column with a value goes to {@link #applyFilter}; the column's {@code other:filter}
 * ({@code name:op[,op…][;…]}) names the argument for the operator, placed at the column's
 * {@code other:depth} (the deepest level by default) with the type {@code other:argumentType}
 * (a list type such as {@code [ID!]!} takes the value as a list). What cannot be pushed is kept in
 * {@link #unhandledConditions} and evaluated by the engine.
 */
public abstract class AbstractFilterTranslator implements FilterTranslator {
  protected final ConnectionContext connection;
  /** The table's columns. */
  protected final ContextConfig columns;
  /** The conditions that were not pushed. */
  protected final List<Object> unhandledConditions = new ArrayList<Object>();
  /** The query the arguments go to, when the translator is given one. */
  protected GraphQlQuery.QueryBuilder queryBuilder;
  /** The arguments pushed: name, variable, value, ArgumentType, depth, list (one value each). */
  private final PropertySet arguments = PropertySets.create();

  public AbstractFilterTranslator(ConnectionContext connection, ContextConfig columns) throws DataException {
    this.connection = connection;
    this.columns = columns;
  }

  /** Translates the condition; {@code negated} when it stands under NOT. */
  public void addCondition(SqlCondition condition, boolean negated) throws DataException {
    // Only an AND outside NOT is split into its sides; a negated AND, an OR or a NOT stays whole
    // with the engine.
    if (condition instanceof LogicalExpression && ((LogicalExpression) condition).getOperator() == LogicalOperator.And && !negated) {
      addCondition(((LogicalExpression) condition).getLeft(), false);
      addCondition(((LogicalExpression) condition).getRight(), false);
      return;
    }
    if (!negated && condition instanceof Comparison) {
      Comparison comparison = (Comparison) condition;
      // Throws before anything is recorded when a pseudo column's filter cannot take the operator.
      checkComparison(comparison);
      ColumnValue column = new ColumnValue();
      ColumnValue value = new ColumnValue();
      // IN is pushed as equality; its values then travel as one list argument.
      Operator operator = comparison.getOperator() == Operator.IN ? Operator.EQUAL : comparison.getOperator();
      // Pushed only when the comparison splits into column and value and the column's filter names
      // an argument for the operator.
      if (ConnectionUtil.splitComparison(comparison, column, value, columns, operator, null)
          && !StringUtil.isEmpty(buildParameterName(column.getColumn(), operator))) {
        applyFilter(comparison, column, value, operator);
        return;
      }
    }
    unhandledConditions.add(condition);
  }

  /** Pushes one comparison; subclasses rewrite values first. */
  public void applyFilter(Comparison comparison, ColumnValue column, ColumnValue value, Operator operator) throws DataException {
    addCondition(comparison, column, operator, value.getValue(), value);
  }

  /** Pushes the value as the argument the column's filter names for the operator. */
  protected void addCondition(Comparison comparison, ColumnValue column, Operator operator, String value, ColumnValue values)
      throws DataException {
    RuntimeColumn meta = column.getColumn();
    String name = buildParameterName(meta, operator);
    String type = meta.getProperty("other:argumentType");
    boolean list = type != null && type.startsWith("[");
    // A list value needs a list argument type such as [ID!]!; otherwise the comparison stays with
    // the engine.
    if (StringUtil.isEmpty(name) || (values != null && values.getKind() == ConnectionUtil.ValueKind.LIST && !list)) {
      unhandledConditions.add(comparison);
      return;
    }
    // A list is joined with commas, e.g. values a, b and c give "a,b,c".
    String text = list && values != null && values.getKind() == ConnectionUtil.ValueKind.LIST ? String.join(",", values.getValues()) : value;
    // The values go in together, so index i under each name describes the same argument.
    arguments.add("name", name);
    // The column's alias and the argument name joined, e.g. alias id and argument ids give id_ids.
    arguments.add("variable", StringUtil.toAlias(meta.getName()) + "_" + name);
    arguments.add("value", text);
    // Without other:argumentType the type follows the column's data type.
    arguments.add("ArgumentType", StringUtil.ifEmpty(type, DataTypes.argumentTypeOf(meta.getType())));
    // An empty depth stands for the deepest level.
    arguments.add("depth", StringUtil.ifEmpty(meta.getProperty("other:depth"), ""));
  }

  /** The argument (or search qualifier) the column's filter names for the operator, or null. */
  protected String buildParameterName(RuntimeColumn column, Operator operator) {
    String filter = column == null ? null : column.getProperty("other:filter");
    if (!StringUtil.isEmpty(filter)) {
      for (String entry : filter.split(";")) {
        int colon = entry.indexOf(':');
        // An entry with nothing before its colon is skipped; the first entry whose operators take
        // the operator wins, e.g. "id:=;ids:IN" gives id for equality.
        if (colon > 0 && ConnectionUtil.supportsOperator(entry.substring(colon + 1), operator)) {
          return entry.substring(0, colon).trim();
        }
      }
    }
    return null;
  }

  protected String getQualifier(RuntimeColumn column, Operator operator) {
    return buildParameterName(column, operator);
  }

  /**
   * A pseudo column has no value on the rows, so the engine cannot evaluate it: its comparison must
   * be one its filter takes.
   */
  protected void checkComparison(Comparison comparison) throws DataException {
    RuntimeColumn column = comparison.getColumnName() == null ? null : columns.getField(comparison.getColumnName());
    // Only a pseudo column throws; a plain column falls back to the engine.
    if (column != null && column.isPseudoColumn() && buildParameterName(column, comparison.getOperator()) == null) {
      throw new DataException("The operator " + comparison.getOperator().getText() + " is not supported for the column ["
          + column.getName() + "].");
    }
  }

  /** The pushed arguments, one value per argument under each name. */
  public PropertySet getArguments() {
    return arguments;
  }

  @Override
  public Map<String, String> getQueryParameters() {
    Hashtable<String, String> parameters = new Hashtable<String, String>();
    // A repeated argument name keeps only its last value, since the map holds one per name.
    for (int i = 0; i < arguments.count("name"); i++) {
      String type = arguments.getValueAt("ArgumentType", i);
      String value = arguments.getValueAt("value", i);
      parameters.put(arguments.getValueAt("name", i), GraphQlQuery.literal(value, type));
    }
    return parameters;
  }

  @Override
  public Map<String, String> getExtraParameters() {
    return new Hashtable<String, String>();
  }
}
