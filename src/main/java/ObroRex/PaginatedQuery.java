/*
 * Builds paginated GraphQL queries for GitHub tables, adding variables, arguments and fields to
 * the inherited query builder and request body. The constructor classifies the table and decides
 * search mode, where filters and the sort go into one search string instead of GraphQL arguments.
 * prepare runs the base preparation, then required arguments and the search query; createQuery
 * keeps its translator for those later steps. firstPage is cleared when a count comes from
 * totalCount or a column sits at the innermost level, after which addPageKeys skips that level.
 * Page sizes are capped at 100 and shrunk by cost and node limits at depths 3 and 4.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class PaginatedQuery extends GraphQlQuery {
	private final ObjectKind kind;

	/**
	 * True only when no Id path is available and the table is Repositories or Issues; it selects
	 * SearchQueryTranslator and sends sorting into the search string.
	 */
	private final boolean searchMode;
	private final boolean hasIdPath;
	private final boolean hasRepositories;
	private final boolean hasOrganizations;
	private final boolean hasEnterpriseMembers;
	private final boolean hasIssues;
	private final ArrayList<SearchFilterEntry> queryFilters;

	private FilterTranslator translator;
	/**
	 * Starts true; cleared by applyCountFilter and by applyTablePath for innermost columns, after
	 * which addPageKeys omits the innermost level.
	 */
	private boolean firstPage = true;
	private boolean legacyProcessing;
	private String countPath;
	/**
	 * Counts accepted sorts; applySort takes only the first.
	 */
	private int orderCount = 0;

	public PaginatedQuery(QueryContext queryContext) throws DataException {
		super(queryContext);
		QueryStatement stmt = queryContext.getStatement();
		if (stmt != null) {
			// Legacy processing applies when the statement lacks the GENERIC_PROCESSED option;
			// with no statement it stays false.
			legacyProcessing = (stmt.getOptions().get("GENERIC_PROCESSED") == null);
		}
		String schemaName = this.definition.getSchemaName();
		this.kind = GitHubSchemaProvider.typeFromSchemaName(schemaName);
		String innerName = this.definition.getTableName();
		boolean isInformation = StringUtil.equalsIgnoreCase("Information", schemaName);
		this.hasRepositories = (isInformation && StringUtil.equalsIgnoreCase("Repositories", innerName));
		this.hasOrganizations = (isInformation && StringUtil.equalsIgnoreCase("Organizations", innerName));
		this.hasEnterpriseMembers = (isInformation && StringUtil.equalsIgnoreCase("EnterpriseMembers", innerName));
		// Issues depends on the repository kind, while the other three flags need the Information
		// schema.
		this.hasIssues = (this.kind == ObjectKind.REPOSITORY && StringUtil.equalsIgnoreCase("Issues", innerName));
		this.hasIdPath = hasIdPath(this.parentScope, this.definition);
		this.searchMode = (!this.hasIdPath && (this.hasRepositories || this.hasIssues));
		this.queryFilters = new ArrayList<SearchFilterEntry>();
		this.paginated = true;
	}

	/**
	 * Requires both a non-empty Id criterion and at least one Id.path property; a missing property
	 * set yields false.
	 */
	private static boolean hasIdPath(ParentScope parentScope, QueryDefinition queryDef) throws DataException {
		boolean hasId = (!StringUtil.isEmpty(ConnectionUtil.findValue(parentScope.getCriteria(), "Id")));
		if (!hasId) {
			return false;
		}
		PropertySet properties = ArgumentParser.readProperties(queryDef);
		if (properties == null) {
			return false;
		}
		return (properties.count("Id.path") > 0);
	}

	@Override
	public void prepare() throws DataException {
		super.prepare();
		// Order matters: applySearchQuery reads this.translator, and with no translator it builds
		// the query from the fixed filters alone.
		this.applyRefPrefix(this.definition);
		this.applySearchQuery();
	}

	@Override
	protected void resolvePagination() throws DataException {
		super.resolvePagination();
		// initCountPath derives from collectionPath, so it runs after the base pagination; when
		// the single Count element can be answered from totalCount, collectionPath becomes the
		// count path.
		this.initCountPath();
		if (!StringUtil.isEmpty(this.countPath)) {
			for (Element elem : this.parentScope.getElements()) {
				if (this.applyCountFilter(elem)) {
					this.collectionPath = GraphQlQuery.normalizePath(this.countPath);
				}
			}
		}
	}

	@Override
	protected void applyGenericArguments(PropertySet properties) throws DataException {
		// In legacy mode the base handling is skipped and extraArguments is rebuilt from the
		// translator's query parameters, then its extra parameters; without a translator nothing
		// is set.
		if (!this.legacyProcessing) {
			super.applyGenericArguments(properties);
		} else if (this.translator != null) {
			this.extraArguments = new HashMap<String, String>();
			StringUtil.putAll(this.extraArguments, this.translator.getQueryParameters());
			StringUtil.putAll(this.extraArguments, this.translator.getExtraParameters());
		}
	}

	@Override
	protected void addPageKeys(Hashtable<Integer, Boolean> pageKeys, int pageIndex, int totalPages) throws DataException {
		// the innermost level is only added while the first page is still needed
		if (totalPages == this.collectionPaths.size() && !this.firstPage) {
			return;
		}
		super.addPageKeys(pageKeys, pageIndex, totalPages);
	}

	private void initCountPath() {
		this.countPath = this.definition.getProperty("other:countpath");
		if (StringUtil.isEmpty(this.countPath)) {
			String collection = StringUtil.toLowerCase(StringUtil.trimEnd(this.collectionPath, '/'));
			// The match is found on a lowercased, slash-trimmed copy and cut from the original
			// path: /repository/issues/edges/node gives /repository/issues/ joined with
			// totalCount. An explicit other:countpath wins, and without edges/node countPath stays
			// as that property returned it.
			int index = collection.lastIndexOf("edges/node");
			if (index != -1) {
				this.countPath = GraphQlQuery.joinPath(this.collectionPath.substring(0, index), "totalCount");
			}
		}
	}

	@Override
	protected void addIdVariable() throws DataException {
		super.addIdVariable();
		// For Organizations the Id column path is also requested while the first page is needed;
		// super.applyTablePath is called directly so the override cannot clear firstPage.
		if (this.firstPage && this.hasOrganizations) {
			super.applyTablePath(ConnectionUtil.findColumn("Id", this.columns));
		}
	}

	@Override
	public boolean applyCountFilter(Element countElem) throws DataException {
		// Applies only with a count path, exactly one selected element, and that element being a
		// Count call with a single argument.
		boolean hasFilter = !StringUtil.isEmpty(this.countPath) && this.parentScope.getElements().size() == 1
				&& countElem instanceof FunctionCallExpression && StringUtil.equalsIgnoreCase(countElem.getName(), "Count");
		if (hasFilter) {
			ParameterList parameters = ((FunctionCallExpression) countElem).getParameters();
			if (parameters.size() == 1) {
				FilterNode filterNode = (FilterNode) parameters.get(0);
				// COUNT(*), an INTEGER value or a known column can all be taken from totalCount;
				// anything else is left to normal counting.
				boolean filterUnderlying = filterNode instanceof WildcardNode
						|| (filterNode instanceof ValueNode && ((ValueNode) filterNode).getValueType() == java.sql.Types.INTEGER)
						|| (filterNode instanceof Element && this.columns.hasColumn(((Element) filterNode).getName()));
				if (filterUnderlying) {
					// The count is read from totalCount instead of paging through rows, so
					// firstPage is cleared and the response value is mapped to the Count's alias.
					this.queryBuilder.addField(this.countPath);
					this.firstPage = false;
					this.resultMappings.put(this.resultKey(this.countPath), countElem.getAlias());
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void applyTablePath(RuntimeColumn column) throws DataException {
		// A target alias moves the column to an aliased copy of its collection: for collection
		// /a/b and path /a/b/c, the prefix is swapped for aliasPath and /c kept. other:depth
		// defaults to the innermost level, collectionPaths.size().
		String targetAlias = column.getProperty("other:tablepathtargetalias");
		if (!StringUtil.isEmpty(targetAlias)) {
			String tablePath = this.buildColumnPath(this.collectionPaths, column, this.pathOptions);
			int depth = StringUtil.toInt(column.getProperty("other:depth"), this.collectionPaths.size());
			String collection = this.collectionPaths.get(depth);
			String aliasPath = this.aliasPath(collection, targetAlias);
			tablePath = GraphQlQuery.joinPath(aliasPath, tablePath.substring(collection.length()));
			this.queryBuilder.addField(tablePath);
			this.resultMappings.put(this.resultKey(tablePath), column.getName());
		} else {
			// A column at the innermost level clears firstPage, so addPageKeys stops adding that
			// level.
			if (StringUtil.toInt(column.getProperty("other:depth"), this.collectionPaths.size()) == this.collectionPaths.size()) {
				this.firstPage = false;
			}
			String relativePath = column.getProperty("other:requiredArguments");
			if (StringUtil.isEmpty(relativePath)) {
				super.applyTablePath(column);
			} else {
				this.applyRelativePath(column, relativePath);
			}
		}
	}

	/**
	 * Fetches the column through a per-column GraphQL alias so different argument sets on one
	 * field do not collide. The path is the parent collection plus other:relativePath or the
	 * column name, and the first segment after the parent's segments gets the prefix alias:. Each
	 * required argument attaches at argumentDepth segments: the full path without a depth,
	 * otherwise the parent's segment count plus depth, so depth 1 targets the aliased segment.
	 * Variable names get the suffix _alias.
	 */
	private void applyRelativePath(RuntimeColumn column, String relativePath) throws DataException {
		int depth = StringUtil.toInt(column.getProperty("other:depth"), this.collectionPaths.size());
		String parentCollection = this.collectionPaths.get(depth);
		String fullPath = parentCollection + "/" + aliasFragments(StringUtil.ifEmpty(column.getProperty("other:relativePath"), column.getName()));
		String[] parentPath = StringUtil.split(parentCollection, true, "/");
		String[] path = StringUtil.splitTokens(fullPath, true, "/", true);
		String curAlias = StringUtil.toAlias(column.getName());
		path[parentPath.length] = curAlias + ":" + path[parentPath.length];
		for (PropertySet value : ArgumentParser.parseList(relativePath)) {
			String dep = value.get("depth");
			int argumentDepth;
			if (StringUtil.isEmpty(dep)) {
				argumentDepth = path.length;
			} else {
				argumentDepth = parentPath.length + StringUtil.parseInt(dep);
			}
			String variablePath = StringUtil.joinRange("/", path, 0, argumentDepth);
			String prefix = "_" + curAlias;
			this.applyArgument(variablePath, prefix, value);
		}
		String columnPath = StringUtil.join("/", path);
		this.queryBuilder.addField(columnPath);
		this.getColumnMappings().put(this.resultKey(columnPath), column.getName());
	}

	@Override
	public boolean applySort(SortItem sort) throws DataException {
		// Only the first sort is used, and only if the base class accepts it.
		if (this.orderCount == 0 && super.applySort(sort)) {
			if (this.searchMode) {
				RuntimeColumn column = this.columns.getColumn(sort.getColumnName());
				String name = "sort";
				// In search mode the sort becomes a sort filter; an orderBy property created with
				// Desc gives created-desc.
				String value = column.getProperty("other:orderBy") + "-" + ((sort.getDirection() == SortDirection.Asc) ? "asc" : "desc");
				this.queryFilters.add(new SearchFilterEntry(name, value, Operator.EQUAL, column));
			} else {
				// Descending order is refused for OrganizationTeams; orderCount stays 0, so a
				// later sort can still be tried.
				if (sort.getDirection() == SortDirection.Desc && this.kind == ObjectKind.INFORMATION
						&& StringUtil.equalsIgnoreCase(this.definition.getTableName(), "OrganizationTeams")) {
					return false;
				}
				RuntimeColumn column = ConnectionUtil.findColumn(sort.getColumnName(), this.columns);
				this.requestBody.setValue("/json/variables/orderBy/field", column.getProperty("other:orderBy"), DataTypes.STRING);
				this.requestBody.setValue("/json/variables/orderBy/direction", (sort.getDirection() == SortDirection.Desc) ? "DESC" : "ASC",
						DataTypes.STRING);
				this.queryBuilder.addArgument("/", "$orderBy", column.getProperty("other:orderByArgumentType"));
				String nodePath = null;
				// orderBy goes on node path level 2 for EnterpriseMembers and on the innermost
				// node path otherwise.
				if (this.hasEnterpriseMembers) {
					nodePath = this.nodePaths.get(2);
				} else {
					nodePath = this.nodePaths.get(this.nodePaths.size());
				}
				this.queryBuilder.addArgument(nodePath, "orderBy", "$orderBy");
			}
			++this.orderCount;
			return true;
		}
		return false;
	}

	@Override
	protected FilterTranslator createQuery() throws DataException {
		// applySearchQuery casts the stored translator to SearchQueryTranslator, which matches
		// because both choices depend on searchMode.
		if (this.searchMode) {
			return this.translator = new SearchQueryTranslator(this.connection, this.columns);
		}
		return this.translator = new GitHubFilterTranslator(this.connection, this.columns);
	}

	@Override
	public int getPageSize() {
		// Takes the smallest of 100, the cost-based size and the node-based size. The cost budget
		// is MaxPointsPerCall (default 50, capped at 5000) times 100, so 5000 by default; the node
		// budget is 500000. Depths other than 3 and 4 leave both helpers at 100.
		final int depth = this.pageLevels.size();
		return Math.min(100, Math.min(pageSizeForCost(depth, Math.min(5000, this.connection.getInt("MaxPointsPerCall", 50)) * 100),
				pageSizeForNodes(depth, 500000)));
	}

	@Override
	public void setPageVariables(String pathPrefix, int pageIndex, String cursor, String pagePrefix) throws DataException {
		// An empty cursor means the first page, so no after argument is added; first is always
		// sent from pageSizes for this level.
		if (!StringUtil.isEmpty(cursor)) {
			this.requestBody.setValue("/json/variables/after", cursor, DataTypes.STRING);
			this.queryBuilder.addArgument("/", "$after", "String");
			this.queryBuilder.addArgument(pathPrefix, "after", "$after");
		}
		this.requestBody.setValue("/json/variables/first", StringUtil.valueOf(this.pageSizes.get(pageIndex).intValue()), DataTypes.INTEGER);
		this.queryBuilder.addArgument("/", "$first", "Int");
		this.queryBuilder.addArgument(pathPrefix, "first", "$first");
		this.queryBuilder.addField(pathPrefix + "/pageInfo/endCursor");
		this.queryBuilder.addField(pathPrefix + "/pageInfo/hasNextPage");
		// hasNextPage and endCursor in the response are mapped to continuePagination_N and
		// nextPageToken_N for page level N.
		this.resultMappings.put(pagePrefix + "/pageInfo/hasNextPage", "continuePagination_" + pageIndex);
		this.resultMappings.put(pagePrefix + "/pageInfo/endCursor", "nextPageToken_" + pageIndex);
	}

	// Page size allowed by the cost limit for the given nesting depth.
	private int pageSizeForCost(int depth, int maxCost) {
		int pageSize = 100;
		PageSize cost = null;
		// At depth 3 the cost is (1 + c0 + c0*c1) / maxCost, with ci from levelCosts; depth 4 adds
		// c0*c1*c2. toInt(100.0) turns the ratio into a page size.
		if (depth == 3) {
			cost = new PageSize(1, 0).add(this.levelCosts.get(0)).add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)))
					.divide(new PageSize(maxCost, 0));
		} else if (depth == 4) {
			cost = new PageSize(1, 0).add(this.levelCosts.get(0)).add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)))
					.add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)).multiply(this.levelCosts.get(2)))
					.divide(new PageSize(maxCost, 0));
		}
		if (cost != null) {
			pageSize = cost.toInt(100.0);
		}
		return pageSize;
	}

	// Page size allowed by the node limit for the given nesting depth.
	private int pageSizeForNodes(int depth, int maxNodes) {
		int pageSize = 100;
		PageSize nodes = null;
		// Node counts reach one level deeper than the cost formula: depth 3 sums c0 + c0*c1 +
		// c0*c1*c2, depth 4 adds c0*c1*c2*c3, divided by maxNodes.
		if (depth == 3) {
			nodes = this.levelCosts.get(0).add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)))
					.add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)).multiply(this.levelCosts.get(2)))
					.divide(new PageSize(maxNodes, 0));
		} else if (depth == 4) {
			nodes = this.levelCosts.get(0).add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)))
					.add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)).multiply(this.levelCosts.get(2)))
					.add(this.levelCosts.get(0).multiply(this.levelCosts.get(1)).multiply(this.levelCosts.get(2)).multiply(this.levelCosts.get(3)))
					.divide(new PageSize(maxNodes, 0));
		}
		if (nodes != null) {
			pageSize = nodes.toInt(100.0);
		}
		return pageSize;
	}

	private void applyRefPrefix(QueryDefinition queryDef) throws DataException {
		// Branch tables read refs, so refPrefix refs/heads/ is added on the innermost node path to
		// limit results to branches.
		if (StringUtil.equalsIgnoreCase(this.collectionPath, "/repository/refs/edges/node")) {
			String innerTblName = this.definition.getTableName();
			boolean applyRestriction = (this.kind == ObjectKind.INFORMATION && StringUtil.equalsIgnoreCase(innerTblName, "RepositoryBranches"))
					|| (this.kind == ObjectKind.REPOSITORY && StringUtil.equalsIgnoreCase(innerTblName, "Branches"));
			if (applyRestriction) {
				String nodePath = this.nodePaths.get(this.nodePaths.size());
				this.addVariable(nodePath, "refPrefix", DataTypes.STRING, "refPrefix", "String!", "refs/heads/");
			}
		}
		final String requiredProps = queryDef.getProperty("other:requiredArguments");
		if (StringUtil.isEmpty(requiredProps)) {
			return;
		}
		for (PropertySet property : ArgumentParser.parseList(requiredProps)) {
			// With an Id path, required arguments named type or query are skipped; all others are
			// applied at their own depth.
			if (!this.hasIdPath || !StringUtil.contains(new String[] { "type", "query" }, property.get("name"), false)) {
				this.applyArgument(null, "", property);
			}
		}
	}

	private void applyArgument(String parentPath, String aliasSuffix, PropertySet property) throws DataException {
		String name = property.get("name");
		String value = property.get("value");
		String strDataType = TypeNameUtil.normalize(property.get("type"));
		int dataType = ConnectionUtil.toDataType(strDataType, DataTypes.STRING);
		String argType = property.get("ArgumentType");
		int depth = StringUtil.toInt(property.get("depth"), this.nodePaths.size());
		// An argument missing its name, value or ArgumentType is dropped. The node path is
		// parentPath or, if empty, nodePaths at depth (innermost by default); the variable name is
		// name plus aliasSuffix.
		if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value) && !StringUtil.isEmpty(argType)) {
			String nodePath = StringUtil.ifEmpty(parentPath, this.nodePaths.get(depth));
			this.addVariable(nodePath, name + aliasSuffix, dataType, name, argType, value);
		}
	}

	private void applySearchQuery() throws DataException {
		if (!this.searchMode) {
			return;
		}
		// repo and owner filters are added only when the schema names a repository; Issues tables
		// then also get is:issue.
		String repoName = GitHubApiUtils.resolveSchema(this.connection, this.definition.getCatalogName(), this.definition.getSchemaName())
				.getProperty("other:repositoryname");
		if (!StringUtil.isEmpty(repoName)) {
			this.queryFilters.add(new SearchFilterEntry("repo", repoName));
			this.queryFilters.add(new SearchFilterEntry("owner", GitHubApiUtils.getOwnerLogin(this.connection)));
			if (this.hasIssues) {
				this.queryFilters.add(new SearchFilterEntry("is", "issue"));
			}
		}
		// Repository search includes forks with fork:true unless the query already filters on
		// IsFork.
		if (this.hasRepositories && StringUtil.isEmpty(ConnectionUtil.findValue(this.parentScope.getCriteria(), "IsFork"))) {
			this.queryFilters
					.add(new SearchFilterEntry("fork", "true", Operator.EQUAL, ConnectionUtil.findColumn("IsFork", this.columns)));
		}
		String searchQuery;
		if (this.translator != null) {
			SearchQueryTranslator searchTranslator = (SearchQueryTranslator) this.translator;
			this.queryFilters.addAll(searchTranslator.getFilters());
			searchQuery = SearchQueryTranslator.buildQuery(this.queryFilters, searchTranslator.getSearchTerms());
		} else {
			searchQuery = SearchQueryTranslator.buildQuery(this.queryFilters, null);
		}
		// An empty search string adds no query variable; otherwise $query is declared as String!
		// and attached at node path level 1.
		if (searchQuery.length() > 0) {
			this.requestBody.setValue("/json/variables/query", searchQuery, DataTypes.STRING);
			this.queryBuilder.addArgument("/", "$query", "String!");
			this.queryBuilder.addArgument(this.nodePaths.get(1), "query", "$query");
		}
	}

    public boolean isSearchMode() {
        return this.searchMode;
    }
}
