/*
 * Turns the WHERE comparisons and ORDER BY of a parsed SELECT into a request path with a query
 * string, and records each part it cannot express as a ValidationError row. The overridden
 * callbacks acceptComparison, acceptSort and acceptGroup use each column's other:paramtype to file
 * its comparison as a path pair, a plain query pair or a named search filter. validate then calls
 * buildRequest, which resolves an endpoint from the table's comma-separated other:selectendpoint,
 * adds pagination and a composed search query, and sets requestPath. buildRequest reads the maps
 * the callbacks fill, and it reads the page, which setPaginationIndex must set before the build.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class SearchQueryProcessor extends AbstractRequestFilter {
	/**
	 * Matches a {name} placeholder whose content is not only digits, so index-style {0}
	 * placeholders are skipped; group 1 is the key looked up in namedFilters.
	 */
	public static final RegexPattern PLACEHOLDER_PATTERN = new RegexPattern("\\{(?!\\d+\\})([^}]+)\\}");
	/**
	 * Matches each double-quoted substring non-greedily, so for "a" "b" group 1 yields a and then
	 * b.
	 */
	public static final RegexPattern QUOTED_PATTERN = new RegexPattern("\\\"(.*?)\\\"");

	private final QueryStatement queryStatement;
	/**
	 * Search-template filters keyed by column name; appendSearchFilter removes the entries it
	 * consumes.
	 */
	private final HashMap<String, SearchFilterEntry> namedFilters = new HashMap<String, SearchFilterEntry>();
	/**
	 * Query-string pairs, from filters or from sort and direction, mapped to the node that
	 * produced them so that an error can point at that node.
	 */
	private final HashMap<NameValuePair, QueryItem> filterItems = new HashMap<NameValuePair, QueryItem>();
	/**
	 * Path parameter pairs that buildRequest hands to endpoint resolution.
	 */
	private final HashMap<NameValuePair, QueryItem> pathItems = new HashMap<NameValuePair, QueryItem>();

	private SortItem sortItem;
	private boolean multiValued = false;
	/**
	 * The primary-key comparison; validatePath exempts it, and together with several endpoints it
	 * makes the request multi-valued.
	 */
	private Comparison primaryItem;
	private int page = 1;

	public SearchQueryProcessor(QueryStatement queryStatement, SqlOperation operation, ParentScope scope, TableMetadata table, ContextConfig columns) {
		super(scope, columns);
		this.queryStatement = queryStatement;
		// operation and table are inherited fields that buildRequest checks before it builds
		// anything.
		this.operation = operation;
		this.table = table;
	}

	@Override
	public boolean validate(FilterNode filter) {
		// A request is built only when the execution scope is active or has already processed the
		// statement. Otherwise the filter is accepted unchecked.
		if (ExecutionBoundaryScope.isOutermost(queryStatement) && !ExecutionBoundaryScope.isDefined(queryStatement, "GENERIC_PROCESSED")) {
			return true;
		} else {
			boolean result = super.validate(filter);
			// Build failures become ValidationError rows instead of propagating, so they are
			// reported through the return value.
			try {
				buildRequest();
			} catch (DataException de) {
				errors.add(new ValidationError(StringUtil.messageOf(de), ErrorLocation.Where));
			} // Exceptions are handled through ValidationError rows
			// rows fetched from several endpoints are not sorted as a whole
			queryStatement.getOptions().put("SortedPrefix", multiValued ? 0 : sortedPrefix);

			// Valid only when the base check passed and no callback or build step recorded an
			// error.
			return result && errors.size() == 0;
		}
	}

	@Override
	protected boolean acceptGroup(ProcessingNode filter, boolean isGroup) {
		// Any group is rejected with an error, because groups have no mapping to request
		// parameters.
		errors.add(new ValidationError(filter.getNode(), ErrorLocation.Where));
		return false;
	}

	@Override
	public void processColumns() throws DataException {
		// Column references are checked against the table; acceptColumn accepts only column
		// references, so any other element is not accepted.
		for (Element column : statement.getColumns()) {
			// column references only need to be resolved against the table
			if (column instanceof ColumnReference) {
				columnResolver.findColumn(column.getColumn());
			} else {
				acceptColumn(column);
			}
		}
	}

	@Override
	public boolean acceptColumn(Element column) {
		return column instanceof ColumnReference;
	}

	@Override
	public boolean acceptComparison(Operator operator, ColumnValue filter1Column, ColumnValue filter2Column, boolean breaksFolding, FilterNode node) throws DataException {
		// Comparisons that break folding are refused without an error being recorded here.
		if (breaksFolding) {
			return false;
		}

		RuntimeColumn c = filter1Column.metadata;

		String operators = c.getVariable("other:supportedoperators");
		if (StringUtil.isEmpty(operators)) {
			errors.add(new ValidationError(node, ErrorLocation.Where));
			return false; // all supported columns must offer an explicit list of supported operators
		}

		// Only timestamps may fall back to adjusted operators.
		boolean isTimestamp = (c.getSqlType() == java.sql.Types.TIMESTAMP);

		// the connection itself does not natively support the operator
		if (!ConnectionUtil.supportsOperator(operators, operator)) {
			if (!isTimestamp) { // wasn't supported
				errors.add(new ValidationError(node, ErrorLocation.Where));
				return false;
			} else {
				return acceptWithAdjustedOperator(operator, filter1Column, filter2Column, operators, node);
			}
		}

		// Adds an error for some custom-property columns but does not stop processing.
		checkCustomProperty(c);

		if (isTimestamp) {
			try {
				// Normalises the timestamp to the form yyyy-MM-ddTHH:mm:ss with a zone offset; a
				// value that cannot be parsed is rejected.
				ValueBuilder dt = ValueBuilder.parse(filter2Column.getValue(), false, true);

				filter2Column.setValue(dt.format("yyyy-MM-dd'T'HH:mm:ssZ", true));
			} catch (DataException de) {
				errors.add(new ValidationError(node, ErrorLocation.Where)); // wrong data type
				return false;
			}
		}

		// When more than one primary-key comparison is accepted, only the last one is kept.
		if (c.isPrimaryKey()) {
			primaryItem = (Comparison) node;
		}

		String paramType = c.getVariable("other:paramtype");

		String param = c.getName();

		// Without a searchquery template the value goes straight into the query string under
		// other:filtername, and list values a and b become a,b; with a template the filter is held
		// for buildSearchQuery.
		if (StringUtil.areEqual(paramType, "URI_QUERY")) {
			String searchQuery = c.getVariable("other:searchquery");
			String filter2 = (filter2Column.getKind() == ConnectionUtil.ValueKind.LIST) ? StringUtil.join(",", filter2Column.getValues()) : filter2Column.getValue();

			if (StringUtil.isEmpty(searchQuery)) {
				filterItems.put(new NameValuePair(c.getVariable("other:filtername"), filter2), node);
			} else {
				SearchFilterEntry search = new SearchFilterEntry(param, filter2, operator, c);
				search.setComparison((Comparison) node);

				// A later comparison on the same column replaces the entry stored here.
				namedFilters.put(param, search);
			}
		} else if (StringUtil.areEqual(paramType, "URI_PATH")) {
			pathItems.put(new NameValuePair(param, filter2Column.getValue()), node);
		}

		// A column with any other paramtype is accepted without adding a parameter.
		return true;
	}

	private void checkCustomProperty(RuntimeColumn c) throws DataException {
		if (GitHubSchemaProvider.typeFromSchemaName(c.getSchema()) == ObjectKind.INFORMATION) {
			if (StringUtil.areEqual(c.getTableName(), "RepositoryCustomPropertyValues") && StringUtil.containsValue(new String[] {"Name", "Value", "RepositoryName"}, c.getName(), true)) {
				errors.add(new ValidationError(ErrorMessages.CUSTOM_PROPERTY_FILTER, ErrorLocation.Where));
			}
		}
	}

	// the underlying connection does not support the operator, e.g. 'UpdateTime >= ...'
	private boolean acceptWithAdjustedOperator(Operator operator, ColumnValue filter1Column, ColumnValue filter2Column, String operators, FilterNode node) throws DataException {
		// add shifts the bound by one step so that a supported operator selects the same rows:
		// UpdateTime > t becomes >= t+1, and <= t becomes < t+1, in whatever unit ValueBuilder.add
		// uses.
		int add = 0;

		if (operator == Operator.BIGGER) {
			if (ConnectionUtil.supportsOperator(operators, Operator.BIGGER_EQUAL)) {
				operator = Operator.BIGGER_EQUAL;
				add = 1;
			}
		} else if (operator == Operator.BIGGER_EQUAL) {
			if (ConnectionUtil.supportsOperator(operators, Operator.BIGGER)) {
				operator = Operator.BIGGER;
				add = -1;
			}
		} else if (operator == Operator.SMALLER) {
			if (ConnectionUtil.supportsOperator(operators, Operator.SMALLER_EQUAL)) {
				operator = Operator.SMALLER_EQUAL;
				add = -1;
			}
		} else if (operator == Operator.SMALLER_EQUAL) {
			if (ConnectionUtil.supportsOperator(operators, Operator.SMALLER)) {
				operator = Operator.SMALLER;
				add = 1;
			}
		} else if (operator == Operator.EQUAL) {
			// EQUAL is split into >= and <= on the same value, and both halves must be accepted;
			// either half may be adjusted in turn.
			return acceptComparison(Operator.BIGGER_EQUAL, filter1Column, filter2Column, false, node) &&
					acceptComparison(Operator.SMALLER_EQUAL, filter1Column, filter2Column, false, node);
		}

		// add stays 0 when no supported counterpart exists, and that case is an error.
		if (add != 0) {
			// Parses rawValue, the value as written, not a value reformatted by an earlier call.
			ValueBuilder b = ValueBuilder.parse(filter2Column.rawValue, false, true);
			b.add(add);

			filter2Column.setValue(b.toString());

			// The new operator was just checked as supported, so this call takes the normal path,
			// with timestamp formatting and parameter registration, and does not adjust again.
			return acceptComparison(operator, filter1Column, filter2Column, false, node); // now validate whether the new extended operator is supported
		} else {
			errors.add(new ValidationError(node, ErrorLocation.Where));

			return false;
		}
	}

	private String buildSearchQuery() {
		// Keys are taken up front because appendSearchFilter removes every filter it consumes;
		// keys consumed that way return null and are skipped.
		String[] keys = StringUtil.getKeys(namedFilters);

		StringBuilder sb = new StringBuilder();

		for (String key : keys) {
			SearchFilterEntry currentSearch = namedFilters.get(key);

			if (currentSearch != null) {
				appendSearchFilter(currentSearch, sb);
			}
		}

		return sb.toString();
	}

	// fills the {placeholders} of a column's search query with the values of the referenced filters;
	// the last placeholder is expanded into one or more search terms
	private void appendSearchFilter(SearchFilterEntry currentSearch, StringBuilder sb) {
		ArrayList<SearchFilterEntry> processedFilters = new ArrayList<SearchFilterEntry>();

		String searchQuery = currentSearch.getMetadata().getVariable("other:searchquery");
		// group(1) is read before next(), so matched tells whether another placeholder follows the
		// current one, and it is false on the last one.
		RegexMatcher m = PLACEHOLDER_PATTERN.matcher(searchQuery);

		boolean allProcessed = true;
		// A template with a colon, such as label:{Name}, is a qualifier, so each value is put in
		// quotes.
		boolean isInline = searchQuery.contains(":");

		boolean matched;

		do {
			String key = m.group(1);
			matched = m.next();

			SearchFilterEntry entry = namedFilters.get(key);
			// A placeholder whose filter is absent leaves the template unfinished, but the scan
			// goes on so that later filters are still collected and reported.
			if (entry == null) {
				allProcessed = false;
			} else {
				processedFilters.add(entry);

				if (allProcessed) {
					String entryFilter = entry.getValue();
					Operator entryOperator = entry.getOperator();

					// A placeholder that is not the last is replaced once in the template; a null
					// value there cannot be expressed.
					if (matched) {
						if (entryFilter != null) {
							searchQuery = StringUtil.replace(searchQuery, "{" + key + "}", entryFilter);
							continue;
						}

						allProcessed = false;
					} else {
						// The last placeholder expands into terms: template label:{Name} with
						// value "a" "b" gives label:"a" label:"b", and each term gets a leading -
						// for NOT_EQUAL.
						if (entryFilter != null) {
							// quoted values each become a separate search term
							boolean isNegated = (entryOperator == Operator.NOT_EQUAL);
							RegexMatcher quotedMatcher = QUOTED_PATTERN.matcher(entryFilter);
							boolean quoted = quotedMatcher.hasMatch();

							if (quoted) {
								do {
									appendValue(sb, searchQuery, key, quotedMatcher.group(1), isInline, isNegated);
								} while (quotedMatcher.next());
							} else {
								appendValue(sb, searchQuery, key, entryFilter, isInline, isNegated);
							}
						} else if (entryOperator == Operator.IS) {
							appendNoQualifier(sb, searchQuery, key, false);
						} else if (entryOperator == Operator.IS_NOT) {
							appendNoQualifier(sb, searchQuery, key, true);
						} else {
							allProcessed = false;
						}

						// Stops the scan once the last placeholder has been expanded.
						break;
					}
				}
			}
		} while (matched);

		// Each collected filter is removed so it is not composed again; if the template could not
		// be completed, every one of them gets an error.
		for (SearchFilterEntry entry : processedFilters) {
			namedFilters.remove(entry.getName());

			if (!allProcessed) {
				errors.add(new ValidationError(entry.getComparison(), ErrorLocation.Where));
			}
		}
	}

	private void appendValue(StringBuilder sb, String searchQuery, String key, String value, boolean isInline, boolean isNegated) {
		// Terms are joined by single spaces.
		if (sb.length() > 0) {
			sb.append(" ");
		}

		if (isNegated) {
			sb.append("-");
		}

		if (isInline) {
			value = "\"" + value + "\"";
		}

		sb.append(StringUtil.replace(searchQuery, "{" + key + "}", value));
	}

	private void appendNoQualifier(StringBuilder sb, String searchQuery, String key, boolean isNegated) {
		if (sb.length() > 0) {
			sb.append(" ");
		}

		if (isNegated) {
			sb.append("-");
		}

		sb.append("no:");
		// Strips ":{key}" from the template, so label:{Name} yields no:label.
		sb.append(StringUtil.replace(searchQuery, ":" + "{" + key + "}", ""));
	}

	@Override
	public boolean acceptSort(SortItem item) {
		// Only the first sort item is accepted, and none once the request is multi-valued.
		if (!multiValued && sortItem == null) {
			String column = item.getColumn();

			RuntimeColumn c;
			try {
				c = columnResolver.findColumn(column); // throws an exception if not exists
			} catch (Exception de) {
				return false;
			}

			String orderBy = c.getVariable("other:orderBy");
			if (StringUtil.isEmpty(orderBy)) {
				return false;
			}

			// Both pairs map to the sort item so that errors can refer back to it.
			filterItems.put(new NameValuePair("sort", orderBy), item);
			filterItems.put(new NameValuePair("direction", item.getDirection() == SortDirection.Asc ? "asc" : "desc"), item);

			sortItem = item;
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void buildRequest() throws DataException {
		// A request is built only for a SELECT with a table; otherwise requestPath is left as it
		// is.
		if (table == null || operation != SqlOperation.SELECT) {
			return;
		}

		requestPath = table.getProperty("other:selectendpoint");

		String[] paths = StringUtil.split(requestPath, true, ",", true);
		// A one-element array that receives the number of the endpoint resolveEndpoint chose.
		int[] endpointNumber = new int[1];

		try {
			ArrayList<NameValuePair> filterKeys = new ArrayList<NameValuePair>(pathItems.keySet());
			requestPath = ConnectionUtil.resolveEndpoint(filterKeys, paths, true, true, true, false, endpointNumber);

			// Any path pair still left in filterKeys after resolution is reported as unsupported.
			for (NameValuePair filterKey : filterKeys) {
				errors.add(new ValidationError(pathItems.get(filterKey), ErrorLocation.Where));
			}
		} catch (Exception de) {
			// Resolution failures on the CommitCompare views are rethrown with a message that asks
			// for single Base and Head values.
			if (StringUtil.startsWith(table.getName(), "CommitCompare", true)) {
				throw ErrorReport.wrap(de, GitHubErrorHandler.format(
						"The 'CommitCompare' and 'CommitCompareFiles' views display the commits and changed files between two references. Please specify single values for 'Base' and 'Head' in the criteria."));
			} else {
				throw de;
			}
		}

		// In multi-valued mode each remaining filter must be served by the chosen endpoint, and
		// neither pagination nor a search query is added.
		multiValued = (primaryItem != null && paths.length > 1);

		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(filterItems.keySet());

		if (multiValued) {
				for (NameValuePair pair : pairs) {
					validatePath(filterItems.get(pair), endpointNumber[0]);
				}

			for (SearchFilterEntry item : namedFilters.values()) { // search filters
				validatePath(item.getComparison(), endpointNumber[0]);
			}
		} else {
			if (StringUtil.toBoolean(table.getProperty("other:supportspagination"), false)) {
				// Fixed page size of 100, matching the arithmetic in setPaginationIndex.
				pairs.add(new NameValuePair("per_page", StringUtil.fromInt(100)));
				pairs.add(new NameValuePair("page", StringUtil.fromInt(page)));
			}

			if (namedFilters.size() > 0) {
				String searchQuery = table.getProperty("other:searchquery");
				// The parameter name comes from the table's other:searchquery, and its value is
				// composed from the column templates.
				pairs.add(new NameValuePair(searchQuery, buildSearchQuery()));
			}

			checkToolFilters();
		}

		// The query string is appended in both modes, so in multi-valued mode the sort and filter
		// pairs are still sent.
		requestPath += ConnectionUtil.buildQueryString(pairs);
	}

	private void validatePath(QueryItem item, int endpointNumber) throws DataException {
		// Skips the primary item, sort items, and comparisons whose left side is not a column.
		if (primaryItem == item) {
			return;
		} else if (!(item instanceof Comparison)) {
			return;
		} else if (!(((Comparison) item).getLeft() instanceof ColumnReference)) {
			return;
		}

		ColumnReference currentColumn = (ColumnReference) ((Comparison) item).getLeft();
		RuntimeColumn columnMetadata = columnResolver.findColumn(currentColumn.getColumn());
		String[] supportedPaths = StringUtil.split(columnMetadata.getVariable("other:supportedpaths"), true, ",", true);

		// The column must list the number of the chosen endpoint in other:supportedpaths.
		if (!StringUtil.containsValue(supportedPaths, StringUtil.intToString(endpointNumber), true)) {
			errors.add(new ValidationError(item, ErrorLocation.Where));
		}
	}

	private void checkToolFilters() throws DataException {
		// tool_name is rejected when tool_guid is given as well
		Enumeration keys = StringUtil.keyEnumeration(filterItems);

		String schema = table.getSchema();

		// The check applies only to the repository-schema CodeScanningAlerts and
		// CodeScanningAnalyses tables.
		if (GitHubSchemaProvider.typeFromSchemaName(schema) == ObjectKind.REPOSITORY) {
			String entityType = table.getName();

			if (StringUtil.containsValue(new String[]{"CodeScanningAlerts", "CodeScanningAnalyses"}, entityType, true)) {
				NameValuePair toolName = null;
				NameValuePair toolGuid = null;

				while (keys.hasMoreElements()) {
					NameValuePair pair = (NameValuePair) keys.nextElement();

					if (StringUtil.areEqual(pair.name, "tool_name")) {
						toolName = pair;
					} else if (StringUtil.areEqual(pair.name, "tool_guid")) {
						toolGuid = pair;
					}
				}

				if (toolName != null && toolGuid != null) {
					errors.add(new ValidationError(filterItems.get(toolName), ErrorLocation.Where));
				}
			}
		}

	}

	public void setPaginationIndex(String paginationIndex) throws DataException {
		if (StringUtil.isEmpty(paginationIndex)) {
			return;
		}

		// Turns a row offset into a page of 100 rows: 0 gives page 1 and 250 gives page 3; an
		// empty index leaves the page unchanged.
		int value = PageNumberProvider.parseInt(paginationIndex, new int[1]);
		page = (value / 100) + 1;
	}

	public int getPage() {
		return page;
	}

	public Comparison getPrimaryItem() {
		return primaryItem;
	}

	/**
	 * Meaningful only after buildRequest has run.
	 */
	public boolean isMultiValued() {
		return multiValued;
	}
}
