/*
 * Rewrites a query's select list against its target table and maps each original select item to
 * the alias it ends up with. expandItem resolves function items to column descriptors and maps
 * sub-table functions onto calls named through the subTables table. It also expands indirect
 * functions by running SelectExpander on a one-off query and appends the results to the caller's
 * lists. buildAliasMap uses isEquivalent and findMatchingItem to merge duplicate items and reuse
 * existing aliases, making new aliases where none match. copyWithReplacements then rebuilds an
 * expression tree with mapped elements swapped in. buildResult returns null, so the work is done
 * by the static helpers.
 */
package ObroRex;

import java.util.Hashtable;
import java.util.List;

// expands and aliases SELECT list items
public class SelectClauseMapper extends RewriterBase
{
  public SelectClauseMapper(QueryState state)
  {
    super(state);
  }

  @Override protected QueryResult buildResult(QueryState state, Session session)
    throws Exception
  {
    return null;
  }

  protected static boolean isSameTarget(TableReference target)
  {
    // Passes the target's catalog, schema and table names to ValueMatcher.matchesTable.
    return ValueMatcher.matchesTable(target.getCatalog(), target.getSchema(), target.getTable());
  }

  /**
   * Literals and subqueries are shared rather than copied. Function calls, binary expressions,
   * comparisons, unary expressions and expression lists are rebuilt with their children copied
   * recursively. Any other node type is returned as is.
   */
  protected static FilterNode copyWithReplacements(FilterNode node, Hashtable<Element, Element> replMap)
  {
    // The lookup uses Hashtable key equality, and a replaced node is returned without copying its
    // children.
    if ((node instanceof Element) && replMap.containsKey(node))
      return replMap.get(node);

    if (node instanceof LiteralValue)
    {
      return node;
    }
    else if (node instanceof SubQueryNode)
    {
      return node;
    }
    else if (node instanceof FunctionCallExpression)
    {
      FunctionCallExpression qf = (FunctionCallExpression)node;
      ParameterList argList = new ParameterList();
      for (FilterNode arg : qf.getArguments())
        argList.add(copyWithReplacements(arg, replMap));
      // AliasedFunction is tested before the plain FunctionCallExpression rebuild so its generated flag and
      // option sets survive the copy.
      if (qf instanceof AliasedFunction)
        return new AliasedFunction(qf.getName(), qf.getAlias(), argList, qf.isGenerated(),
          qf.getOptions(), ((AliasedFunction)qf).getAliasOptions());
      // A plain call keeps only its name, alias and copied arguments.
      return new FunctionCallExpression(qf.getName(), qf.getAlias(), argList);
    }
    else if (node instanceof BinaryExpression)
    {
      BinaryExpression be = (BinaryExpression)node;
      FilterNode left = copyWithReplacements(be.getLeft(), replMap);
      FilterNode right = copyWithReplacements(be.getRight(), replMap);
      return new BinaryExpression(left, be.getOperator(), right);
    }
    else if (node instanceof Comparison)
    {
      Comparison cmp = (Comparison)node;
      FilterNode left = copyWithReplacements(cmp.getLeft(), replMap);
      FilterNode right = copyWithReplacements(cmp.getRight(), replMap);
      return new Comparison(left, cmp.getOperator(), right);
    }
    else if (node instanceof UnaryExpression)
    {
      UnaryExpression ue = (UnaryExpression)node;
      FilterNode operand = copyWithReplacements(ue.getOperand(), replMap);
      // The copy is built from the copied operand alone.
      return new UnaryExpression(operand);
    }
    else if (node instanceof ExpressionList)
    {
      ExpressionList el = (ExpressionList)node;
      FilterNode[] elArgs = new FilterNode[el.getItems().length];
      int n = 0;
      for (FilterNode arg : el.getItems())
      {
        elArgs[n++] = copyWithReplacements(arg, replMap);
      }
      return new ExpressionList(elArgs);
    }

    return node;
  }

  /**
   * Returns the first entry that either matches by alias or is structurally equivalent, or null if
   * there is none, so list order decides the winner.
   */
  private static Element findMatchingItem(Element item, ParameterList<Element> selList)
  {
    for (Element ei : selList)
    {
      // Matching an alias to the name is skipped when both are function calls, so two calls that
      // share a name only match through isEquivalent on their arguments.
      if (ValueChecks.isEqual(ei.getAlias(), item.getName())
          && (!(ei instanceof FunctionCallExpression) || !(item instanceof FunctionCallExpression)))
        return ei;

      if (isEquivalent(ei, item))
        return ei;
    }
    return null;
  }

  /**
   * Compares structure, not identity. Column references match by name alone, so t1.A and t2.A are
   * equivalent. Functions match on name and each argument in order, wrapped expressions match on
   * their inner expression, and operators are compared with !=.
   */
  private static boolean isEquivalent(FilterNode nodeA, FilterNode nodeB)
  {
    if ((nodeA instanceof ColumnReference) && (nodeB instanceof ColumnReference))
      return ValueChecks.isEqual(((ColumnReference)nodeA).getName(),
          ((ColumnReference)nodeB).getName());

    if ((nodeA instanceof FunctionCallExpression) && (nodeB instanceof FunctionCallExpression))
    {
      FunctionCallExpression qfA = (FunctionCallExpression)nodeA;
      FunctionCallExpression qfB = (FunctionCallExpression)nodeB;
      if (!ValueChecks.isEqual(qfA.getName(), qfB.getName()))
        return false;
      ParameterList argsA = qfA.getArguments();
      ParameterList argsB = qfB.getArguments();
      if (argsA.size() != argsB.size())
        return false;
      for (int n = 0; n < argsA.size(); n++)
        if (!isEquivalent((FilterNode)(argsA.get(n)), (FilterNode)(argsB.get(n))))
          return false;
      return true;
    }

    if ((nodeA instanceof WrappedExpression) && (nodeB instanceof WrappedExpression))
      return isEquivalent(((WrappedExpression)nodeA).getExpression(), ((WrappedExpression)nodeB).getExpression());

    if ((nodeA instanceof LiteralValue) && (nodeB instanceof LiteralValue))
    {
      LiteralValue lvA = (LiteralValue)nodeA;
      LiteralValue lvB = (LiteralValue)nodeB;
      // Parameters match on index, name and bound value, and two unbound parameters count as
      // equal.
      if (lvA.isParameter() && lvB.isParameter())
      {
        if (lvA.getParameterIndex() != lvB.getParameterIndex())
          return false;
        if (!ValueChecks.isEqual(lvA.getParameterName(), lvB.getParameterName()))
          return false;
        if ((lvA.getParameterValue() == null) && (lvB.getParameterValue() == null))
          return true;
        // A null bound value on only one side is unequal.
        return lvA.getParameterValue() != null && lvA.getParameterValue().equals(lvB.getParameterValue());
      }
      ValueSpec vsA = lvA.getValueSpec();
      ValueSpec vsB = lvB.getValueSpec();
      // Plain literals need the same type and equal values, and two null values count as equal.
      if (vsA.getType() != vsB.getType())
        return false;
      if ((vsA.getValue() == null) && (vsB.getValue() == null))
        return true;
      return vsA.getValue() != null && vsA.getValue().equals(vsB.getValue());
    }

    if ((nodeA instanceof BinaryExpression) && (nodeB instanceof BinaryExpression))
    {
      if (((BinaryExpression)nodeA).getOperator() !=
          ((BinaryExpression)nodeB).getOperator())
        return false;
      if (!isEquivalent(((BinaryExpression)nodeA).getLeft(),
          ((BinaryExpression)nodeB).getLeft()))
        return false;
      return isEquivalent(((BinaryExpression)nodeA).getRight(),
          ((BinaryExpression)nodeB).getRight());
    }

    if ((nodeA instanceof Comparison) && (nodeB instanceof Comparison))
    {
      if (((Comparison)nodeA).getOperator() !=
            ((Comparison)nodeB).getOperator())
        return false;
      if (!isEquivalent(((Comparison)nodeA).getLeft(),
            ((Comparison)nodeB).getLeft()))
          return false;
      return isEquivalent(((Comparison)nodeA).getRight(),
            ((Comparison)nodeB).getRight());
    }

    if ((nodeA instanceof UnaryExpression) && (nodeB instanceof UnaryExpression))
    {
      UnaryExpression ueA = (UnaryExpression)nodeA;
      UnaryExpression ueB = (UnaryExpression)nodeB;
      return isEquivalent(ueA.getOperand(), ueB.getOperand());
    }

    if ((nodeA instanceof ExpressionList) && (nodeB instanceof ExpressionList))
    {
      ExpressionList elA = (ExpressionList)nodeA;
      ExpressionList elB = (ExpressionList)nodeB;
      if (elA.getItems().length != elB.getItems().length)
        return false;
      for (int n = 0; n < elA.getItems().length; n++)
      {
        if (!isEquivalent(elA.getItems()[n], elB.getItems()[n]))
          return false;
      }
      return true;
    }

    // Nodes of different kinds, or of kinds not handled above, are never equivalent, not even the
    // same SubQueryNode with itself.
    return false;
  }

  /**
   * Copies the item under a fresh alias made by createAlias. Functions keep their options, are
   * marked generated, and get a cloned argument list so the copy does not share the original's
   * list object. Column references keep their table and data type, and any other element is cloned
   * as it is.
   */
  private static Element withNewAlias(Element item)
  {
    final String aliasPrefix = "HPC0123456789";
    String alias = createAlias(aliasPrefix);
    if ((item instanceof AliasedFunction))
    {
      return new AliasedFunction(item.getName(), alias,
          (ParameterList)((FunctionCallExpression)item).getArguments().clone(), true,
          ((AliasedFunction)item).getOptions(),
          ((AliasedFunction)item).getAliasOptions());
    }
    else if ((item instanceof FunctionCallExpression))
    {
      return new FunctionCallExpression(item.getName(), alias,
          (ParameterList)((FunctionCallExpression)item).getArguments().clone(), true,
          ((FunctionCallExpression)item).getOptions());
    }
    else if ((item instanceof ColumnReference))
    {
      return new ColumnReference(item.getTable(), item.getName(),
          alias, item.getDataType(), true);
    }
    return (Element)item.clone();
  }

  /**
   * Returns false when a function item cannot be resolved or a sub-table or indirect item cannot
   * be mapped, and callers stop at that false. With inOwnItem false, the item's replacement is
   * appended to selList. Callers pass their lists in other positions, so the names here are only
   * this method's own.
   */
  static boolean expandItem(Session session, QueryState state,
    Element item, boolean inOwnItem, Hashtable<String, String> subTables,
    TableReference target, ParameterList<Element> selList,
    ParameterList<Element> secondaryList, boolean containsWildcard,
    ParameterList<Element> wildcards) throws Exception
  {
    Element item_toadd = null;
    boolean toadd_inOwnItem = inOwnItem;

    boolean isExpectedSelectItem = true;
    if (item instanceof FunctionCallExpression)
    {
      FunctionCallExpression qf = (FunctionCallExpression)item;
      ColumnDescriptor dataField = resolveFunction(qf, state);
      if (dataField == null)
        return false;
      isExpectedSelectItem = dataField.isDirect();
      // With subTables given, only a direct function whose upper-cased sub-table name is a key is
      // mapped. It becomes a call named after the mapped value, taking one argument: a reference
      // to the function's alias on the target under a fresh short alias. Clearing inOwnItem makes
      // sure that call is appended to selList below.
      if (dataField.isSubTable())
      {
        toadd_inOwnItem = inOwnItem;
        if (subTables != null)
        {
          if (!isExpectedSelectItem)
            return false;

          String subq = dataField.getSubTableName().toUpperCase();
          if (!subTables.containsKey(subq))
            return false;

          String subTableName = subTables.get(subq);
          final String aliasPrefix = "HPC0123456789";
          String shortAlias = createAlias(aliasPrefix);
          ColumnReference mapped = new ColumnReference(target, qf.getAlias(),
            shortAlias, null, false);
          ParameterList shortKey = new ParameterList();
          shortKey.add(mapped);
          item_toadd = new FunctionCallExpression(subTableName, qf.getAlias(), shortKey);
          toadd_inOwnItem = true;
          inOwnItem = false;
        }
        if (toadd_inOwnItem && wildcards != null)
          wildcards.add(qf);
      }
      else
      {
        // An indirect, non-sub-table function with arguments is expanded by building SELECT
        // <current selList plus item> FROM the target under the same alias and running
        // SelectExpander on it. The first non-wildcard result item is appended to selList, and the
        // expander's added items go to both secondaryList and wildcards.
        if (!isExpectedSelectItem)
        {
          // An indirect function with no arguments cannot be expanded and ends the caller's
          // expansion.
          if (qf.getArguments().size() == 0)
            return false;
          SelectQuery itemQuery = new SelectQuery(null);
          String qualifier = target.getAlias();
          TableReference origRef = TableReference.builderForTable(target.getTable()).catalog(target.getCatalog()).schema(target.getSchema()).alias(qualifier).build();
          itemQuery.setFrom(origRef);
          ParameterList itemSelectList = new ParameterList();
          itemSelectList.addAll(selList);
          itemSelectList.add(item);
          itemQuery.setSelectList(itemSelectList);
          QueryState itemState = new QueryState(itemQuery,
              state.getConnection(), state.getMetadata(), state.getSettings());
          itemState.markItem(item, ErrorLocation.SelectListItem);
          SelectExpander expander = new SelectExpander(itemState,
            qualifier);
          ExpandedSelect expanded = (ExpandedSelect)expander.execute(session);
          if (expanded == null)
            return false;
          Element newItem = null;
          for (Element expandedItem : expanded.getSelectItems())
          {
            if (!(expandedItem instanceof WildcardItem))
            {
              newItem = expandedItem;
              break;
            }
          }
          if (newItem != null)
            selList.add(newItem);
          secondaryList.addAll(expanded.getAddedItems());
          wildcards.addAll(expanded.getAddedItems());
          return true;
        }
      }
    }

    // Direct functions and non-function items are recorded in secondaryList when one is supplied.
    if (isExpectedSelectItem)
    {
      if (secondaryList != null)
        secondaryList.add(item);
    }

    // When a wildcard is present, a plain column is not appended, since the wildcard already
    // brings it in. An item aliased "*" becomes a WildcardItem on the target.
    if (!inOwnItem)
    {
      if (item_toadd == null)
      {
        if (ValueChecks.isEqual(item.getAlias(), "*"))
          item_toadd = new WildcardItem(target);
        else if (!containsWildcard)
          item_toadd = new ColumnReference(target, item.getAlias());
      }
      if (item_toadd != null)
        selList.add(item_toadd);
    }
    return true;
  }

  protected static boolean expandSelectList(Session session, QueryState state,
    ParameterList<Element> selList, TableReference target,
    ParameterList<Element> secondaryList, ParameterList<Element> wildcards,
    Hashtable<String, String> subTables,
    ParameterList<Element> columnOrder) throws Exception
  {
    // Marked items are found by reference identity, so an equal but distinct element is not
    // treated as marked.
    List markedItems = state.getMarkedItems(ErrorLocation.SelectListItem);
    boolean wildcard_present = false;
    for (Element item : selList)
      if (ValueChecks.isEqual(item.getName(), "*"))
      {
        wildcard_present = true;
        break;
      }

    for (Element item : selList)
    {
      boolean inOwnItem = true;
      if (markedItems != null)
      {
        for (Object markedItem : markedItems)
          if (markedItem == item)
          {
            inOwnItem = false;
            break;
          }
      }

      ParameterList inWildcardSelList = null;
      // Marked items get no secondary list, so nothing is recorded for them.
      if (inOwnItem)
        inWildcardSelList = wildcards;

      // inOwnItem is always false here, so every expanded item is appended to secondaryList, which
      // is passed in expandItem's selList slot. columnOrder goes in the wildcards slot.
      if (!expandItem(session, state, item, false, subTables,
        target, secondaryList, inWildcardSelList, wildcard_present, columnOrder))
        return false;
    }
    return true;
  }

  /**
   * Gives every group of equivalent select items the alias of its first member. That alias comes
   * from the first match in columnOrder, or from a fresh aliased copy that expandItem adds to the
   * lists. When columnOrder has "*", an unmatched non-function item gets no alias and is left out
   * of the map. Each aliased item maps to a ColumnReference with no table, whose name and alias
   * are both the alias.
   */
  protected static Hashtable<Element, Element> buildAliasMap(Session session,
    QueryState state, ParameterList<Element> selList, TableReference target,
    ParameterList<Element> wildcards, ParameterList<Element> columnOrder,
    Hashtable<String, String> subTables,
    ParameterList<Element> aliases) throws Exception
  {
    boolean wildcard_present = false;
    for (Element item : columnOrder)
      if (ValueChecks.isEqual(item.getName(), "*"))
      {
        wildcard_present = true;
        break;
      }

    // isDup[j] holds 1 + the index of an earlier equivalent item, 0 if there is none
    int[] isDup = new int[selList.size()];
    // The last earlier match wins: for A,B,A,A, isDup is 0,0,1,3. Because aliasMap is filled in
    // order, index 3 copies index 2, which already copied index 0.
    for (int i = 0; i < selList.size(); i++)
      for (int j = i + 1; j < selList.size(); j++)
      {
        if (isEquivalent(selList.get(i), selList.get(j)))
          isDup[j] = (i + 1);
      }

    String[] aliasMap = new String[selList.size()];
    for (int i = 0; i < selList.size(); i++)
    {
      Element selItem = selList.get(i);
      if (isDup[i] > 0)
      {
        aliasMap[i] = aliasMap[(isDup[i] - 1)];
      }
      else
      {
        Element column = findMatchingItem(selItem, columnOrder);
        String alias;
        if (column == null)
        {
          if ((!wildcard_present) || ((selItem instanceof FunctionCallExpression)))
          {
            column = withNewAlias(selItem);
            alias = column.getAlias();
            // The result of expandItem is not checked, so a failed expansion still leaves the new
            // alias in the map.
            expandItem(session, state, column, true, subTables, target,
              wildcards, columnOrder, wildcard_present, aliases);
          }
          else
          {
            alias = null;
          }
        }
        else
          alias = column.getAlias();
        aliasMap[i] = alias;
      }
    }
    // Keys are the select items, so items that are equal under their own equals share one entry.
    // Items with no alias are left out, so copyWithReplacements leaves them unchanged.
    Hashtable aliasHashtable = new Hashtable();
    for (int i = 0; i < selList.size(); i++)
    {
      if (aliasMap[i] != null)
        aliasHashtable.put(selList.get(i), new ColumnReference(null, aliasMap[i],
          aliasMap[i], null, false));
    }
    return aliasHashtable;
  }
}
