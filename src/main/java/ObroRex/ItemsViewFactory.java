/*
 * Builds the query behind a project view that reads the items view table. The constructor loads
 * field metadata for the items view, for the view's own table and for the source query's columns.
 * createView parses the view's filter property into a FilterExpression, reads the sort properties,
 * builds an inner select of the items-view columns it needs, and wraps that in an outer select of
 * all columns that carries the filter and ordering. The private builders turn each kind of parsed
 * clause into predicates and join them with combine, which skips null operands.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ItemsViewFactory {
    /**
     * Passed in this order as the arguments of the ISNULL call in buildStatusFilter.
     */
    private static final String[] stateFieldNames = new String[]{"PullRequestState", "IssueState"};
    /**
     * Clauses on these fields, matched ignoring case, are checked through an ItemId subquery on
     * the field's corresponding table, not on the column directly.
     */
    private static final String[] specialFieldNames = new String[]{"Assignees", "Labels", "Reviewers", "Linked pull requests"};
    private final ConnectionContext connection;
    private final TableMetadata viewDefinition;
    private final Query itemsSource;
    /**
     * Columns of the source query; addField checks names here when they are not items-view fields.
     */
    private final ContextConfig fieldIndex;
    /**
     * Fields of the items view table; the parser, the sort lookup and addField use them.
     */
    private final ContextConfig itemsViewFields;
    /**
     * Fields of the view's own table; only the title search reads them.
     */
    private final ContextConfig allFields;
    private final ItemsViewQueryBuilder columnBuilder;
    private final TableReference itemsTable;

    public ItemsViewFactory(ConnectionContext connection, TableMetadata definition, Query source) throws DataException {
        this.connection = connection;
        this.viewDefinition = definition;
        this.itemsSource = source;
        this.itemsViewFields = ConnectionUtil.getTableFields(connection, definition.getCatalog(), definition.getSchema(), "ItemsView");
        this.allFields = ConnectionUtil.getTableFields(connection, definition.getCatalog(), definition.getSchema(), definition.getName());
        // The items view is taken from the same catalog and schema as the view definition.
        this.itemsTable = TableReference.forTable(definition.getCatalog(), definition.getSchema(), "ItemsView").build();
        this.columnBuilder = new ItemsViewQueryBuilder(connection);

        try {
            Hashtable fieldMap = connection.getColumns(source, null);
            this.fieldIndex = new ContextConfig();
            Enumeration keys = fieldMap.keys();

            // Each column of the source query is added to fieldIndex; keys are cast to String and
            // values to FieldDefinition.
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                FieldDefinition field = (FieldDefinition) fieldMap.get(key);
                this.fieldIndex.addField(field);
            }

        } catch (Exception e) {
            // Any failure while reading the source columns is rethrown through ErrorReport.wrap.
            throw ErrorReport.wrap(e);
        }
    }

    public Query createView() throws DataException {
        // Filter and sort are built before the inner query because collectItems adds the columns
        // they reference to its select list.
        FilterExpression filter = this.buildFilterExpression();
        ParameterList sortSpec = this.buildSortBy();
        Query innerQuery = this.collectItems(filter, sortSpec);
        // Its result decides at the return whether a view named ItemsView gets a query at all.
        boolean remainDataSource = this.columnBuilder.tryProcess(innerQuery);
        SelectQuery outerQuery = new SelectQuery(null);
        ParameterList selectColumns = new ParameterList();
        selectColumns.add(new AllColumns());
        outerQuery.setColumns(selectColumns);
        // The inner select becomes a derived table, and the filter and ordering are applied to it
        // from outside.
        TableReference fromSource = TableReference.forQuery(innerQuery).build();
        outerQuery.setFrom(fromSource);
        if (filter != null) {
            outerQuery.setWhere(filter);
        }

        if (sortSpec != null) {
            outerQuery.setOrderBy(sortSpec);
        }

        // A view named ItemsView whose builder reports no remaining data source gets null; every
        // other view gets the outer query.
        return StringUtil.isEqual(this.viewDefinition.getName(), "ItemsView") && !remainDataSource ? null : outerQuery;
    }

    /**
     * The select list gathers the source columns, then the columns referenced in the filter,
     * including those nested in function arguments, then the sort columns, each passed through
     * addField.
     */
    private Query collectItems(FilterExpression filterExpression, ParameterList<SortItem> sortExpression) throws DataException {
        ParameterList selectColumns = new ParameterList();
        for (Element col : this.itemsSource.getColumns()) {
            this.addField(new ColumnReference(col.getName()), selectColumns);
        }

        ParameterList filterColumns = new ParameterList();
        if (filterExpression != null) {
            // Only column references and function calls among the collected elements are used;
            // other elements are ignored.
            ExpressionCollector.collect(filterExpression, filterColumns);
            for (Element item : (ParameterList<Element>) filterColumns) {
                if (item instanceof ColumnReference) {
                    this.addField(new ColumnReference(item.getName()), selectColumns);
                } else if (item instanceof FunctionCallExpression) {
                    ArrayList fields = new ArrayList();
                    this.collectFields((FunctionCallExpression) item, fields);
                    for (ColumnReference f : (ArrayList<ColumnReference>) fields) {
                        this.addField(new ColumnReference(f.getName()), selectColumns);
                    }
                }
            }
        }

        if (sortExpression != null) {
            for (SortItem field : sortExpression) {
                // Sort items are built only by buildSortBy and always hold a ColumnReference, so
                // this cast holds.
                this.addField((ColumnReference) field.getExpression(), selectColumns);
            }
        }

        SelectQuery selectQuery = new SelectQuery(null);
        selectQuery.setColumns(selectColumns);
        selectQuery.setFrom(this.itemsTable);
        return selectQuery;
    }

    /**
     * Recurses depth first through nested calls to any depth, keeping column references and
     * skipping other arguments such as literals.
     */
    private void collectFields(FunctionCallExpression call, ArrayList<ColumnReference> fieldNameArray) {
        for (FilterNode subNode : call.getArguments()) {
            if (subNode instanceof FunctionCallExpression) {
                this.collectFields((FunctionCallExpression) subNode, fieldNameArray);
            } else if (subNode instanceof ColumnReference) {
                fieldNameArray.add((ColumnReference) subNode);
            }
        }

    }

    /**
     * When the items-view lookup throws, the name is checked in the source columns; if that lookup
     * throws too, the exception propagates, and if it succeeds the field is left out of the select
     * list.
     */
    private void addField(ColumnReference field, ParameterList<Element> selectColumns) throws DataException {
        String fieldName = field.getName();

        // Fields missing from the items view must exist in the source; they are not selected.
        try {
            ConnectionUtil.findField(fieldName, this.itemsViewFields);
        } catch (Exception e) {
            ConnectionUtil.findField(fieldName, this.fieldIndex);
            return;
        }

        // Names are compared one by one, and the first occurrence wins. Example: a sort column
        // already selected as a source column adds nothing.
        for (Element sc : selectColumns) {
            if (StringUtil.isEqual(sc.getName(), fieldName)) {
                return;
            }
        }

        selectColumns.add(field);
    }

    private FilterExpression buildFilterExpression() throws DataException {
        String expressionString = this.viewDefinition.getProperty("other:projectviewfilter");
        // A missing or empty filter property gives null, so createView adds no WHERE clause.
        if (StringUtil.isNullOrEmpty(expressionString)) {
            return null;
        } else {
            FilterTokenizer tokenizer = new FilterTokenizer(expressionString);
            ArrayList tokens = tokenizer.tokenize();
            FilterParser parser = new FilterParser(this.viewDefinition.getName(), expressionString, tokens, this.itemsViewFields, this.connection);
            ArrayList clauses = parser.parseAll();
            FilterExpression result = null;

            // Each clause becomes one expression, and the expressions are ANDed from left to
            // right.
            for (FilterClause clause : (ArrayList<FilterClause>) clauses) {
                FilterExpression expr = null;
                if (clause instanceof FilterClause.TitleClause) {
                    FilterClause.TitleClause titleClause = (FilterClause.TitleClause) clause;
                    // The keyword is searched for in every visible column of the view's own table.
                    expr = this.buildTitleFilter(titleClause.getText());
                } else if (clause instanceof FilterClause.FieldClause) {
                    FilterClause.FieldClause fieldClause = (FilterClause.FieldClause) clause;
                    String fieldName = fieldClause.getFieldName();
                    RuntimeColumn field = this.itemsViewFields.getField(fieldName);
                    int iteration = field.getType();
                    boolean isSpecial = StringUtil.contains(specialFieldNames, fieldName, true);
                    boolean isNot = fieldClause.isNegated();
                    ColumnReference fieldPath = new ColumnReference(fieldName);
                    expr = this.buildIterationFilter(fieldPath, fieldClause.getValues(), iteration);
                    // For special fields, the value predicate runs inside the ItemId subquery and
                    // the negation applies to the whole IN test.
                    if (isSpecial) {
                        expr = this.buildItemIdSubquery(field, expr, isNot);
                    } else if (isNot) {
                        // In SQL, NOT over a comparison with NULL is not true, so items with an
                        // empty field are added back explicitly to match the negated clause.
                        expr = combine(new NotFilter(expr), LogicalOperator.Or, new PathQueryItem(fieldPath, Operator.IS, Literal.nullLiteral()));
                    }
                } else if (clause instanceof FilterClause.StatusClause) {
                    FilterClause.StatusClause statusClause = (FilterClause.StatusClause) clause;
                    expr = this.buildStatusFilter(statusClause.getValues(), statusClause.isNegated());
                } else if (clause instanceof FilterClause.EmptyFieldClause) {
                    FilterClause.EmptyFieldClause labelClause = (FilterClause.EmptyFieldClause) clause;
                    expr = this.buildLabelFilter(labelClause.getFieldNames(), labelClause.isNegated());
                }

                // Clauses of other kinds, or clauses that produce no predicate, are left out of
                // the conjunction.
                if (expr != null) {
                    result = combine(result, LogicalOperator.And, expr);
                }
            }

            return result;
        }
    }

    /**
     * Each visible column yields CONTAINS(UPPER(col), upper-cased keyword) IS TRUE, and these are
     * ORed together, so the search ignores case; with no visible columns the result is null and
     * the clause is dropped.
     */
    private FilterExpression buildTitleFilter(String keyword) {
        FilterExpression result = null;

        for (RuntimeColumn col : this.allFields.getFields()) {
            if (!col.isHidden()) {
                ParameterList upperArgs = new ParameterList();
                upperArgs.add(new ColumnReference(col.getName()));
                FunctionCallExpression upperFunc = new FunctionCallExpression("UPPER", upperArgs);
                ParameterList containsArgs = new ParameterList();
                containsArgs.add(upperFunc);
                containsArgs.add(new Literal(ValueType.STRING, StringUtil.toUpper(keyword)));
                FunctionCallExpression containsFunc = new FunctionCallExpression("CONTAINS", containsArgs);
                Literal trueLiteral = new Literal(new TypedLiteral(ValueType.BOOLEAN, "TRUE"));
                result = combine(result, LogicalOperator.Or, containsFunc, Operator.IS, trueLiteral);
            }
        }

        return result;
    }

    /**
     * Keywords issue, pr and draft become item types; all others are state values. Example: "pr"
     * and "closed" give ISNULL(PullRequestState, IssueState) IN ('merged', 'closed') OR Type IN
     * ('PULL_REQUEST').
     */
    private FilterExpression buildStatusFilter(ArrayList<String> statusValues, boolean isNot) {
        ArrayList<Literal> types = new ArrayList();
        ArrayList<Literal> values = new ArrayList();
        boolean hasOpenKeyword = false;

        for (String stateVar : statusValues) {
            Literal literal = new Literal(ValueType.STRING, stateVar);
            // The type keywords are matched ignoring case, so "PR" also maps to PULL_REQUEST;
            // "issue" keeps its text as written.
            if (StringUtil.contains(new String[]{"issue", "pr", "draft"}, stateVar, true)) {
                // Type holds GitHub's item types: pr stands for PULL_REQUEST, draft for DRAFT_ISSUE
                types.add(StringUtil.equalsIgnoreCase("pr", stateVar) ? new Literal(ValueType.STRING, "PULL_REQUEST")
                    : StringUtil.equalsIgnoreCase("draft", stateVar) ? new Literal(ValueType.STRING, "DRAFT_ISSUE") : literal);
            } else {
                // "open" also matches items where the ISNULL expression is null.
                if (StringUtil.isEqual("open", stateVar)) {
                    hasOpenKeyword = true;
                }

                // "closed" also covers merged items
                if (StringUtil.isEqual("closed", stateVar)) {
                    values.add(new Literal(ValueType.STRING, "merged"));
                }

                values.add(literal);
            }
        }

        FilterExpression result = null;
        if (values.size() > 0) {
            ParameterList isNullArgs = new ParameterList();

            for (String stateField : stateFieldNames) {
                isNullArgs.add(new ColumnReference(stateField));
            }

            FunctionCallExpression isNullFn = new FunctionCallExpression("ISNULL", isNullArgs);
            ValueList isNullValue = new ValueList(values.toArray(new FilterNode[values.size()]));
            result = new PathQueryItem(isNullFn, Operator.IN, isNullValue);
            if (hasOpenKeyword) {
                PathQueryItem isNullComparison = new PathQueryItem(isNullFn, Operator.IS, Literal.nullLiteral());
                result = combine(result, LogicalOperator.Or, isNullComparison);
            }
        }

        PathQueryItem genericCondition = null;
        if (types.size() > 0) {
            ColumnReference typeExpr = new ColumnReference("Type");
            ValueList typeValue = new ValueList(types.toArray(new FilterNode[types.size()]));
            genericCondition = new PathQueryItem(typeExpr, Operator.IN, typeValue);
        }

        // State and type conditions are ORed; when only one exists it is used alone.
        result = combine(result, LogicalOperator.Or, genericCondition);
        if (isNot) {
            result = new NotFilter(result);
        }

        return result;
    }

    /**
     * Each named field gives field IS NULL, or its negation, ORed together. Example: Labels and
     * Assignees, not negated, give Labels IS NULL OR Assignees IS NULL.
     */
    private FilterExpression buildLabelFilter(ArrayList<String> resourceValues, boolean isNot) {
        FilterExpression result = null;

        for (String value : resourceValues) {
            FilterExpression conditionNode = new PathQueryItem(new ColumnReference(value), Operator.IS, Literal.nullLiteral());
            if (isNot) {
                conditionNode = new NotFilter(conditionNode);
            }

            result = combine(result, LogicalOperator.Or, conditionNode);
        }

        return result;
    }

    /**
     * All alternatives are ORed: a key/value pair is a range whose bounds are each optional, a
     * mutable value with an operator is one comparison, one without an operator joins a single IN
     * list, and a simple value is a LIKE match.
     */
    private FilterExpression buildIterationFilter(ColumnReference fieldPath, ArrayList<TokenValue> valueDefinition, int currentIteration) throws DataException {
        FilterExpression result = null;
        RuntimeColumn field = ConnectionUtil.findField(fieldPath.getName(), this.itemsViewFields);
        String vCurrentIteration = field.getProperty("other:projectiterationfieldcurrentiteration");
        // A non-empty current-iteration property marks an iteration field, whose comparisons go
        // through splitAndCast.
        boolean isIterationField = !StringUtil.isNullOrEmpty(vCurrentIteration);
        ArrayList<String> optimizedForIn = new ArrayList();

        for (TokenValue value : valueDefinition) {
            if (value instanceof TokenValue.KeyValuePair) {
                TokenValue.KeyValuePair kvpValue = (TokenValue.KeyValuePair) value;
                FilterExpression lower = null;
                FilterExpression upper = null;
                if (!StringUtil.isNullOrEmpty(kvpValue.getKey())) {
                    // Example: key "3" with an empty value gives only field >= '3', with no upper
                    // bound.
                    lower = buildComparison(fieldPath, Operator.BIGGER_EQUAL, kvpValue.getKey(), isIterationField);
                }

                if (!StringUtil.isNullOrEmpty(kvpValue.getValue())) {
                    upper = buildComparison(fieldPath, Operator.SMALLER_EQUAL, kvpValue.getValue(), isIterationField);
                }

                FilterExpression inner = combine(lower, LogicalOperator.And, upper);
                result = combine(result, LogicalOperator.Or, inner);
            } else if (value instanceof TokenValue.MutableValue) {
                TokenValue.MutableValue kvpValue = (TokenValue.MutableValue) value;
                // Here the operator text comes from getValue and the operand from getKey.
                String operator = kvpValue.getValue();
                String part = kvpValue.getKey();
                if (!StringUtil.isNullOrEmpty(operator)) {
                    PathQueryItem comparison = buildComparison(fieldPath, ConnectionUtil.parseOperator(operator), part, isIterationField);
                    result = combine(result, LogicalOperator.Or, comparison);
                } else {
                    optimizedForIn.add(part);
                }
            } else if (value instanceof TokenValue.SimpleValue) {
                TokenValue.SimpleValue simpleValue = (TokenValue.SimpleValue) value;
                String ivalue = simpleValue.getValue();
                Literal valueNode = new Literal(ValueType.STRING, ivalue);
                result = combine(result, LogicalOperator.Or, fieldPath, Operator.LIKE, valueNode);
            }
        }

        if (optimizedForIn.size() == 0) {
            return result;
        } else {
            ArrayList<Literal> inValues = new ArrayList();

            for (String value : optimizedForIn) {
                Literal inValue = new Literal(ValueType.STRING, value);
                inValues.add(inValue);
            }

            // The IN list is appended after all other alternatives.
            ValueList inList = new ValueList(inValues.toArray(new FilterNode[inValues.size()]));
            result = combine(result, LogicalOperator.Or, fieldPath, Operator.IN, inList);
            return result;
        }
    }

    /**
     * Builds ItemId IN (SELECT ItemId FROM (SELECT ItemId, coalesce expression FROM corresponding
     * table) WHERE condition), negated as a whole when isNot is set.
     */
    private FilterExpression buildItemIdSubquery(RuntimeColumn field, FilterExpression condition, boolean isNot) {
        SelectQuery correspondingSubquery = new SelectQuery(null);
        ParameterList itemIdSelect = new ParameterList();
        itemIdSelect.add(new ColumnReference("ItemId"));
        String correspondingTable = field.getProperty("other:projectitemscorrespondingtable");
        // The coalesce expression is built from the corresponding main columns property and the
        // field's name.
        Element coalesceExpr = ItemsViewQueryBuilder.buildCoalesceExpression(null, correspondingTable, field.getProperty("other:projectitemscorrespondingmaincolumns"), field.getName());
        itemIdSelect.add(coalesceExpr);
        correspondingSubquery.setColumns(itemIdSelect);
        // The corresponding table is read from the items table's catalog and schema.
        TableReference itemSource = TableReference.forTable(this.itemsTable.getCatalog(), this.itemsTable.getSchema(), correspondingTable).build();
        correspondingSubquery.setFrom(itemSource);
        SelectQuery subquery = new SelectQuery(null);
        ParameterList innerSelect = new ParameterList();
        innerSelect.add(new ColumnReference("ItemId"));
        subquery.setColumns(innerSelect);
        subquery.setWhere(condition);
        TableReference correspondingItemSource = TableReference.forQuery(correspondingSubquery).build();
        subquery.setFrom(correspondingItemSource);
        ProcessingNode processingNode = new ProcessingNode(new ColumnReference("ItemId"), subquery, false, Operator.IN);
        return isNot ? new NotFilter(processingNode) : processingNode;
    }

    /**
     * Names and directions are parallel comma-separated lists; the direction list drives the loop,
     * so name i is paired with direction i and extra names are ignored.
     */
    private ParameterList<SortItem> buildSortBy() throws DataException {
        String expfields = this.viewDefinition.getProperty("other:projectviewsortbyfieldsname");
        if (StringUtil.isNullOrEmpty(expfields)) {
            return null;
        } else {
            String direction = this.viewDefinition.getProperty("other:projectviewsortbyfieldsdirection");
            ParameterList sortby = new ParameterList();
            String[] dirs = StringUtil.split(direction, ",");
            String[] names = StringUtil.split(expfields, ",");

            for (int i = 0; i < dirs.length; ++i) {
                // Each name is resolved through lookupField, and the resolved field's name is the
                // one sorted on.
                RuntimeColumn field = FilterParser.lookupField(names[i], this.itemsViewFields);
                // Any direction other than ASC, as judged by StringUtil.isEqual, sorts descending.
                SortDirection dir = StringUtil.isEqual(dirs[i], "ASC") ? SortDirection.Asc : SortDirection.Desc;
                sortby.add(new SortItem(new ColumnReference(field.getName()), dir, false, true));
            }

            return sortby;
        }
    }

    /**
     * The compared value is always a string literal; for iteration fields only the left side is
     * cast.
     */
    private static PathQueryItem buildComparison(ColumnReference field, Operator operator, String ivalue, boolean isIterationField) {
        Element branchfield = field;
        if (isIterationField) {
            branchfield = splitAndCast(field);
        }

        Literal leftValue = new Literal(ValueType.STRING, ivalue);
        return new PathQueryItem(branchfield, operator, leftValue);
    }

    // Takes the last space-separated part of the value and casts it to int.
    private static FunctionCallExpression splitAndCast(ColumnReference field) {
        ParameterList splitArgs = new ParameterList();
        splitArgs.add(field);
        splitArgs.add(new Literal(ValueType.STRING, " "));
        splitArgs.add(new Literal(ValueType.NUMBER, "-1"));
        // Example: for a value such as "Iteration 12" this yields 12, so >= and <= compare
        // numbers, not text.
        FunctionCallExpression splitFunc = new FunctionCallExpression("SPLIT", splitArgs);
        ParameterList castArgs = new ParameterList();
        castArgs.add(splitFunc);
        castArgs.add(new Literal(ValueType.STRING, "int"));
        return new FunctionCallExpression("CAST", castArgs);
    }

    /**
     * Wraps field, operator and value into a PathQueryItem before combining.
     */
    private static FilterExpression combine(FilterExpression expr0, LogicalOperator logicalOperator, Element field, Operator operator, FilterNode valueExpr) {
        FilterExpression expr1 = new PathQueryItem(field, operator, valueExpr);
        return combine(expr0, logicalOperator, expr1);
    }

    /**
     * A null operand yields the other one, and two nulls yield null, so builders can start from
     * null and fold in conditions. Example: combine(null, Or, a) is a, and combine(a, Or, b) is a
     * compound.
     */
    private static FilterExpression combine(FilterExpression expr0, LogicalOperator logicalOperator, FilterExpression expr1) {
        if (expr0 == null) {
            return expr1;
        } else if (expr1 == null) {
            return expr0;
        } else {
            return new CompoundFilter(expr0, logicalOperator, expr1);
        }
    }
}
