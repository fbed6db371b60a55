/*
 * expandSelectList splits the original select list between a cloned inner query and an outer query
 * that wraps it under a fresh alias. The inner query keeps copies of the unflagged items, and the
 * outer query gets the flagged items themselves. It returns null and leaves the statement alone
 * when nothing is flagged or the statement is compound. The two findSimpleSource overloads recurse
 * through table references to find the base or nested table whose columns fill an empty inner
 * list.
 */
package ObroRex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Moves select-list items that use no table from a nested copy of the query to the outer query.
 * When the nested SELECT list ends up empty, it is filled with the columns of a table source of the query.
 */

public class SelectListExpander extends RewriterBase {
    public SelectListExpander(RewriteContext context) {
        super(context);
    }

    @Override
    protected SqlStatement expandSelectList(RewriteContext context, ExecutionContext execution) throws Exception {
        // Flagged items are matched against the select list with contains, so matching depends on
        // Element equality.
        List items = context.getItems(ErrorLocation.NoTableSelectListItem);
        if (items == null || items.isEmpty()) {
            return null;
        }

        if (context.getStatement() instanceof CompoundSelect) {
            return null;
        }

        ParameterList selectList = context.getStatement().getSelectList();
        ParameterList innerSelectList = new ParameterList();
        // The clone keeps the source's tables and clauses; only its select list is replaced.
        SelectStatement inner = new SelectWrapper((SelectStatement) context.getStatement().clone(), true, SelectWrapper.Mode.Full);
        inner.setSelectList(innerSelectList);
        String alias = newAlias("NESTED_QUERY_mq1234567890");
        SelectStatement outer = this.wrapInNestedQuery(inner, alias, null);
        ParameterList outerSelectList = outer.getSelectList();
        Iterator selectIterator = selectList.iterator();

        while (selectIterator.hasNext()) {
            Element item = (Element)selectIterator.next();
            // Each item goes either to the outer list as is or to the inner list as a clone, and
            // select-list order is kept in both.
            if (items.contains(item)) {
                outerSelectList.add(item);
            } else {
                Element copy = (Element)item.clone();
                innerSelectList.add(copy);
            }
        }

        // When every item was flagged, the outer list is cleared and rebuilt below, and the inner
        // list is filled with all columns of one simple source if one is found.
        if (innerSelectList.isEmpty()) {
            LogWriter logger = Diagnostics.loggerFor(execution);
            logger.log("Mocking with nested query having an empty SELECT list.",
                    LogLevel.WARNING);
            outerSelectList.clear();
            TableReference source = findSimpleSource(inner.getTables());
            if (source != null) {
                ParameterList columns = ColumnResolver.allColumns(context.getMetadata(), source);
                innerSelectList.addAll(columns);
                // The detailed message is built only when the logger actually writes and there are
                // columns to list.
                if (!(logger instanceof NullLogWriter) && columns != null && !columns.isEmpty()) {
                    SqlFormatter formatter = SqlFormatter.getInstance();
                    StringBuilder message = new StringBuilder("Empty SELECT list is expanded implicitly with:\"\n");

                    // A newline is appended after each column entry.
                    for(Iterator columnIterator = columns.iterator(); columnIterator.hasNext(); message.append("\n")) {
                        Element column = (Element)columnIterator.next();
                        message.append("\t\tSqlColumn: ").append(formatter.format(column));
                    }

                    logger.log(message.toString(), LogLevel.WARNING);
                }
            }

            // Re-adds the flagged items once each, in the order of the flagged list rather than
            // the select list.
            HashSet added = new HashSet();
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
                Object item = itemIterator.next();
                // Items that are not Elements are skipped.
                if (item instanceof Element && !added.contains(item)) {
                    Element element = (Element)item;
                    outerSelectList.add(element);
                    added.add(item);
                }
            }
        }

        // The outer query is wrapped with Mode.None, while the inner clone was wrapped with
        // Mode.Full.
        return new SelectWrapper(outer, false, SelectWrapper.Mode.None);
    }

    /**
     * Derived tables and table functions give null, and a base table is returned at once. A nested
     * reference with no inner tables is returned itself; otherwise its nested sources are
     * searched, then the joined source of a join, and the first match wins.
     */
    private static TableReference findSimpleSource(TableReference table) {
        if (table != null && !table.isDerivedTable() && !table.isTableFunction()) {
            TableReference found;
            if (table.isBaseTable()) {
                return table;
            } else {
                if (table.isNested()) {
                    if (!table.hasInnerTables()) {
                        return table;
                    }

                    found = findSimpleSource(table.getNestedQuery().getSources());
                    if (found != null) {
                        return found;
                    }
                }

                if (table.isJoin()) {
                    found = findSimpleSource(table.getJoinedSource());
                    if (found != null) {
                        return found;
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the first match in list order; a null list gives null.
     */
    private static TableReference findSimpleSource(ParameterList<TableReference> tables) {
        if (tables == null) {
            return null;
        } else {
            Iterator iterator = tables.iterator();

            while(iterator.hasNext()) {
                TableReference table = (TableReference)iterator.next();
                TableReference found = findSimpleSource(table);
                if (found != null) {
                    return found;
                }
            }

            return null;
        }
    }
}
