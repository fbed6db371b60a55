/*
 * Builds authenticated GitHub REST and GraphQL requests and works out the connection facts they
 * depend on. newRequest checks the access token, configures a TestContext and sets its URL through
 * buildApiUrl. buildApiUrl asks getGitHubVersion whether the base URL is the public service, an
 * enterprise server or an enterprise cloud endpoint. That answer, the owner login and the owner
 * type are cached in the connection settings, so later calls skip the lookup. The schema and table
 * helpers pick the catalog, schema, repository and endpoint kind for a query, and
 * reducePaginationDepth shrinks a cached page size.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class GitHubApiUtils {
    public enum ApiType {
		GRAPHQL,
		REST,
		OTHER
	};

	public enum GitHubVersion {
		GITHUB,
		GITHUB_ENTERPRISE_CLOUD,
		GITHUB_ENTERPRISE_SERVER
	};

	/**
	 * Falls back to the public API host when the URL property is null or empty; a given value is
	 * used unchanged, and joinPath later removes its trailing '/'.
	 */
	public static String getApiBaseUrl(ConnectionContext pContext) {
		return StringUtil.ifEmpty(pContext.getProperty("URL"), "https://api.github.com");
	}

	/**
	 * With base B, REST gives B on the public service and B/api/v3 otherwise; GraphQL gives
	 * B/graphql on the public service and B/api/graphql otherwise. OTHER leaves the URL null, so
	 * newRequest's joinPath yields just the resource path.
	 */
	private static String buildApiUrl(ConnectionContext pContext, ApiType pApiType) throws DataException {
		String url = null;
		if (pApiType == ApiType.REST) {
			GitHubVersion ghVersion = getGitHubVersion(pContext);
			url = getApiBaseUrl(pContext);
			if (ghVersion != GitHubVersion.GITHUB) {
				url = joinPath(url, "api", "v3");
			}
		} else if (pApiType == ApiType.GRAPHQL) {
			GitHubVersion ghVersion = getGitHubVersion(pContext);
			String baseUrl = getApiBaseUrl(pContext);
			if (ghVersion == GitHubVersion.GITHUB) {
				url = joinPath(baseUrl, "graphql");
			} else {
				url = joinPath(baseUrl, "api", "graphql");
			}
		}
		return url;
	}
	public static TestContext newRequest(ConnectionContext pContext, ApiType pApiType) throws DataException {
		return newRequest(pContext, pApiType, null);
	}
	public static TestContext newRequest(ConnectionContext pContext, ApiType pApiType, String pResourcePath) throws DataException {
		return newRequest(pContext, pApiType, pResourcePath, null);
	}
	public static TestContext newRequest(ConnectionContext pContext,
			ApiType pApiType, String pResourcePath, String pPreviews) throws DataException {

		// The token is checked before any request is built or the version is probed, so a missing
		// token fails without network traffic.
		String token = pContext.getProperty("oauthaccesstoken");
		if (StringUtil.isNullOrEmpty(token)) {
			throw ErrorReport.create(UserErrors.message("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.")
				.withCode(196611)
				.build()
			);
		}

		TestContext wc = ConnectionUtil.createRequest(pContext);

		// Authenticate with the OAuth access token as a bearer token.
		wc.setAuthorization("Bearer " + token);
		wc.setDualMediaTypes(true);
		wc.setContentType("application/json");
		wc.setAcceptType("application/json");

		//The same error-handling is applied to all requests.
		wc.setErrorHandler(GitHubErrorHandler.INSTANCE);

		String url = buildApiUrl(pContext, pApiType);
		wc.setUrl(joinPath(url, pResourcePath));

		// pPreviews is a comma-separated list; its entries are added after the current content
		// types and the accept types, and coerced accept handling is switched on.
		if (null != pPreviews) {
			//Copy any existing configured media-types, and add ours to the end.
			ArrayList<String> mediaTypes = wc.getContentTypes();
			mediaTypes.addAll(wc.getAcceptTypes());
			wc.setDualMediaTypes(true);
			wc.setCoerceAccept(true);
			StringUtil.addAll(mediaTypes, StringUtil.split(pPreviews, ","));
		}

		return wc;
	}

	public static RestClient newHttpClient() throws DataException {
		return new RestClient(GitHubErrorHandler.INSTANCE);
	}

	/**
	 * Finds the deepest depth in the cached depth-to-page-size table and lowers the first page
	 * size above 1, scanning from that depth toward depth 1. Nothing changes when the setting is
	 * missing, cannot be cast (the exception is swallowed) or is empty.
	 */
	public static void reducePaginationDepth(ResultWriter pRW) throws DataException {
		ConnectionSettings settings = ConnectionUtil.getSettings(pRW);

		//Find the cached depth-specific page-sizes.
		Hashtable<Integer, Integer> depth2PageSizeMap = null;
		try { depth2PageSizeMap = (Hashtable<Integer, Integer>) ConnectionUtil.getSetting(settings, "PaginationDepthToPageSizesMap"); }
		catch(Exception e) {}
		if(null == depth2PageSizeMap) {
			return;
		}

		//Look for the deepest cached depth.
		int lastDepth = -1;
		for(Enumeration<Integer> enuDepths = StringUtil.keys(depth2PageSizeMap); enuDepths.hasMoreElements(); ) {
			int iDepth = enuDepths.nextElement().intValue();
			lastDepth = Math.max(iDepth, lastDepth);
		}
		if(-1 == lastDepth) {
			return;
		}

		//Reduce the page-size for the failing depth.
		final double REDUCTION_FACTOR = 0.8465;
		final double INCREMENT_TO_MEET_PLATEAU = -19.7638;

		//Scan from the last depth back to the first; the first depth whose page-size is not already 1 gets reduced.
		for(int iDepth = lastDepth; iDepth > 0; --iDepth) {
			Integer cachedPageSizeI = depth2PageSizeMap.get(iDepth);
			if(null == cachedPageSizeI || 1 == cachedPageSizeI.intValue()) {
				continue;
			}
			Integer reducedPageSize = Math.max(1, (int)(REDUCTION_FACTOR * cachedPageSizeI.intValue() + INCREMENT_TO_MEET_PLATEAU));
			depth2PageSizeMap.put(iDepth, reducedPageSize);
			break;
		}		
	}

	/**
	 * A cached "GitHubVersion" setting answers at once. With no URL property the result is GITHUB;
	 * otherwise a HEAD probe decides.
	 */
	public static GitHubVersion getGitHubVersion(ConnectionContext pContext) throws DataException {
		
		ConnectionSettings settings = pContext.getSettings();
		Object cachedVersion = ConnectionUtil.getSetting(settings, "GitHubVersion");
		if(null != cachedVersion) {
			return (GitHubVersion)cachedVersion;
		}

		String baseUrl = pContext.getProperty("URL");
		if (StringUtil.isNullOrEmpty(baseUrl)) {
			//When no base-URL is provided, then we have the public endpoint.
			ConnectionUtil.putSetting(settings, "GitHubVersion", GitHubVersion.GITHUB);
			return GitHubVersion.GITHUB;
		}

		RequestSender probe = null;

		//A URL was provided, but it's ambiguous whether it's an enterprise Cloud or OnPrem server.
		try {
			//Most optimistically, assume ENTERPRISE_SERVER.
			ConnectionUtil.putSetting(settings, "GitHubVersion", GitHubVersion.GITHUB_ENTERPRISE_SERVER);

			// The guess was stored before buildApiUrl runs, so buildApiUrl's own getGitHubVersion
			// call returns it from the cache instead of recursing. The probe URL therefore becomes
			// B/api/v3/meta.
			TestContext wc = ConnectionUtil.createRequest(pContext);
			wc.setDualMediaTypes(true);
			wc.setUrl(joinPath(buildApiUrl(pContext, ApiType.REST), "meta"));

			//Send the HTTP HEAD request.
			probe = new RequestSender(wc, null);
			probe.send("HEAD");

			//It was a success.
			return GitHubVersion.GITHUB_ENTERPRISE_SERVER;
		}
		catch(DataException de) {
			//Remove the optimistic guess from the settings.
			ConnectionUtil.removeSetting(settings, "GitHubVersion");
			//A 404 means the server is the enterprise cloud endpoint.
			if(null != probe && null != probe.getResponse() 
					&& probe.getResponse().getStatusCode() == 404) {
				// Only a 404 from the probe counts as the cloud flavour: the error is logged, not
				// thrown, and CLOUD is cached. Any other failure, including one before probe was
				// assigned, leaves no cached version, so the next call probes again.
				GitHubErrorHandler.logError(pContext, de);
				ConnectionUtil.putSetting(settings, "GitHubVersion", GitHubVersion.GITHUB_ENTERPRISE_CLOUD);
				return GitHubVersion.GITHUB_ENTERPRISE_CLOUD;
			}
			//Otherwise, rethrow the exception.
			throw de;
		}
	}

	/**
	 * Looks at the cached setting first, then the OwnerLogin property, then the authenticated
	 * user. Only the fallback is cached, together with OwnerLoginType "User", which lets
	 * getOwnerLoginType skip its query. When the query returns no rows, the null or empty value is
	 * returned.
	 */
	public static String getOwnerLogin(ConnectionContext pContext) throws DataException {
		ConnectionSettings settings = pContext.getSettings();
		
		String ownerLogin = StringUtil.ifEmpty((String)ConnectionUtil.getSetting(settings, "OwnerLogin"), pContext.getProperty("OwnerLogin"));

		if (StringUtil.isNullOrEmpty(ownerLogin)) {
			//Fall back to the currently authenticated user.
			PropertySet[] rows = MetadataHelper.readRecords("EXEC GetCurrentlyAuthenticatedUser", pContext);
			if (rows.length > 0) {
				ownerLogin = rows[0].getValue("login");
				ConnectionUtil.putSetting(settings, "OwnerLogin", ownerLogin);
				ConnectionUtil.putSetting(settings, "OwnerLoginType", "User");
			}
		}
		return ownerLogin;
	}

	public static String getRepositoryName(ServiceConnection pQueryContext) throws DataException {
		String repositoryName = null;

		// The schema is resolved before the Repository option is read, so its errors surface even
		// when the option is set.
		SchemaInfo s = resolveCatalogAndSchema(pQueryContext);

		ObjectKind type = (null == s.getSchemaName()) ? ObjectKind.NONE: GitHubSchemaProvider.typeFromSchemaName(s.getSchemaName());

		// Without a Repository option, a repository-kind schema supplies its other:repositoryname
		// property. Any other kind, including NONE when there is no schema name, raises the
		// required-value error.
		repositoryName = pQueryContext.getOptions().getOption("Repository");
		if (StringUtil.isNullOrEmpty(repositoryName)) {
			if (type == ObjectKind.REPOSITORY) {
				repositoryName = s.getProperty("other:repositoryname");
			} 
			else {
				throw ErrorReport.create(GitHubErrorHandler.newMessage("A value must be specified for '{0}'.", new Object[] {"Repository"})
					.withCode(393219)
					.build()
				);
			}
		}

		return repositoryName;
	}

	public static String getOwnerLoginType(ConnectionContext pContext, String pOwnerLogin) throws DataException {
		
		if (StringUtil.isNullOrEmpty(pOwnerLogin)) {
			pOwnerLogin = getOwnerLogin(pContext);
		}
		ConnectionSettings settings = pContext.getSettings();
		
		String ownerType = (String)ConnectionUtil.getSetting(settings, "OwnerLoginType");
		
		// On a cache miss the type comes from SELECT Type FROM
		// <catalog>.Information.RepositoryOwners WHERE Login = owner, built as a statement tree
		// with the login as a string literal. The first row's value is cached, and with no row the
		// uncached value is returned.
		if (StringUtil.isNullOrEmpty(ownerType)) {
			SelectStatement q = new SelectStatement(null);
			ParameterList<Element> columns = new ParameterList<Element>();
			columns.add(new ColumnReference("Type"));
			q.setColumns(columns);
			q.setFrom(TableName.reference(pContext.getCatalogName(), "Information", "RepositoryOwners").build());
			q.setWhere(new Comparison(new ColumnReference("Login"), Operator.EQUAL, new LiteralExpression(new LiteralValue(ValueType.STRING, pOwnerLogin))));
			
			PropertySet[] rows = MetadataHelper.readRecords(q.toString(), pContext);
			
			if (rows.length > 0) {
				ownerType = rows[0].getValue("type");
				
				ConnectionUtil.putSetting(settings, "OwnerLoginType", ownerType);
			}
		}
		return ownerType;
	}
	/**
	 * A failed query goes to the shared error handler. If that handler returns, the caller gets an
	 * empty array, which looks the same as a query that matched nothing.
	 */
	public static PropertySet[] executeQuery(String pQuery, ConnectionContext pContext) throws DataException {
		try {
			return MetadataHelper.readRecords(pQuery, pContext);
		}
		catch(DataException de) {
			GitHubErrorHandler.handleErrorSimple(null, pContext, null, de, false, false);
			return new PropertySet[0];
		}
		
	}

	/**
	 * Information-kind schemas skip the lookup and get a standalone SchemaInfo. Every other name
	 * must be found in the connection, or a metadata-category error names it.
	 */
	public static SchemaInfo resolveSchema(ConnectionInfo pContext, String pCatalogName, String pSchemaName) throws DataException {
		SchemaInfo schemaToUse = null;

		//Information schema is special. Use a standalone schema object for it.
		if (GitHubSchemaProvider.typeFromSchemaName(pSchemaName) == ObjectKind.INFORMATION) {
			schemaToUse = new SchemaInfo(pCatalogName, pSchemaName, null);
		}
		else {
			schemaToUse = ConnectionUtil.findSchema(pContext, pCatalogName, pSchemaName);
			if (null == schemaToUse) {
				throw ErrorReport.create(ErrorFormatter.format("The schema name '{0}' is invalid.", pSchemaName)
					.withCategory(ErrorCategory.METADATA)
					.build()
				);			
			}
		}
		return schemaToUse;
	}
	public static EndpointType getEndpointType(
		ConnectionContext pContext,
		SourceLocation pLocation) throws DataException {

		if (null != pLocation) {
			ParentScope s = pLocation.getScope();
			if (null == s || null == s.getTableName()) {
				return EndpointType.UNKNOWN;
			}
			return GitHubApiUtils.getEndpointTypeForOperation(pContext, s.getTableName(), pLocation.getOperation());
		}
		return EndpointType.UNKNOWN;
	}
	/**
	 * System names and derived tables are UNKNOWN. Otherwise REST is chosen only when the table
	 * definition has a non-empty endpoint property for this operation, and every other case is
	 * GRAPHQL; for example, an INSERT on a table that defines only other:selectendpoint gives
	 * GRAPHQL.
	 */
	public static EndpointType getEndpointTypeForOperation(ConnectionContext pContext, TableName pTableName, SqlOperation pOpType) throws DataException {
		if (null == pTableName || SqlUtil.isSystemName(pTableName.getName()) || pTableName.isDerived()) {
			return EndpointType.UNKNOWN;
		}
		
		TableName tableDefName = pTableName.getDefinitionName();
		TableDefinition ts = ConnectionUtil.getTableDefinition(pContext, tableDefName.getCatalogName(), tableDefName.getSchemaName(), tableDefName.getName(), true, true);
		if(	(pOpType == SqlOperation.SELECT && !StringUtil.isNullOrEmpty(ts.getProperty("other:selectendpoint")))
		||	(pOpType == SqlOperation.INSERT && !StringUtil.isNullOrEmpty(ts.getProperty("other:insertendpoint")))
		||	(pOpType == SqlOperation.UPSERT && !StringUtil.isNullOrEmpty(ts.getProperty("other:upsertendpoint")))
		||	(pOpType == SqlOperation.DELETE && !StringUtil.isNullOrEmpty(ts.getProperty("other:deleteendpoint")))
		||	(pOpType == SqlOperation.UPDATE && !StringUtil.isNullOrEmpty(ts.getProperty("other:updateendpoint")))
		) {
			return EndpointType.REST;			
		}
		else {
			return EndpointType.GRAPHQL;
		}
	}
	/**
	 * Skips null or empty parts, trims whitespace and the trailing '/' from each, then joins them
	 * with '/': ("B/", " repos ", null) gives "B/repos". Leading slashes stay as given.
	 */
	public static String joinPath(String... pPartials) {
		ArrayList<String> partials = new ArrayList<String>();

		for (String s : pPartials) {
			if (!StringUtil.isNullOrEmpty(s)) {
				String trimmedString = StringUtil.trim(s);
				String endingTrimmedString = StringUtil.trimEnd(trimmedString, "/");
				partials.add(endingTrimmedString);
			}
		}

		return StringUtil.join("/", partials);
	}
	public static String getRequiredValue(ResultWriter pRW, String pName) throws DataException {
		String value = pRW.getOption(pName);
		if (StringUtil.isNullOrEmpty(value)) {
			throw ErrorReport.create(GitHubErrorHandler.newMessage("A value must be specified for '{0}'.", new Object[] {pName})
				.withCode(393219)
				.build()
			);
		}
		return value;
	}
	/**
	 * Schema precedence is the SchemaName option, then the schema of the statement's table, then
	 * the connection default, and last a SchemaInfo with no schema name. The catalog is the
	 * CatalogName option or else the connection catalog, but the nameless fallback takes the
	 * connection catalog.
	 */
	public static SchemaInfo resolveCatalogAndSchema(ServiceConnection pQueryContext) throws DataException {

		String pCatalogName = pQueryContext.getOptions().getOption("CatalogName");
		String pSchemaName = pQueryContext.getOptions().getOption("SchemaName");
		SchemaInfo s = null;

		pCatalogName = StringUtil.ifEmpty(pCatalogName, pQueryContext.getConnection().getCatalogName());

		if(!StringUtil.isNullOrEmpty(pSchemaName)) { 
			// Use explicit schema
			s = GitHubApiUtils.resolveSchema(pQueryContext.getConnection(), pCatalogName, pSchemaName);
		}
		else {
			try {
				// Use explicit table name
				if (pQueryContext.getStatement() != null) {
					TableName t = pQueryContext.getStatement().getTableName();
					if (t != null) {
						String schemaName = t.getSchemaName();
						if(!StringUtil.isNullOrEmpty(schemaName)) { 
							s = GitHubApiUtils.resolveSchema(pQueryContext.getConnection(), pCatalogName, schemaName);
						}
					}
				}
			} 
			catch (Exception e) {
				// Any failure while resolving from the statement, including a DataException from
				// resolveSchema, is rewrapped by ErrorReport.wrap.
				throw ErrorReport.wrap(e);
			}

			if(null == s) {
				String schemaName = pQueryContext.getConnection().getDefaultSchemaName();
				if(!StringUtil.isNullOrEmpty(schemaName)) {
					// Use explicit default
					s = GitHubApiUtils.resolveSchema(pQueryContext.getConnection(), pCatalogName, schemaName);
				}
				else {
					// Use a schema object without a schema name
					s = new SchemaInfo(pQueryContext.getConnection().getCatalogName(), null, null);
				}
			}
		}

		return s;
	}

	/**
	 * Returns the first candidate key whose columns all exist in the scope, in table column order;
	 * if no key matches fully, the first key's names are returned as given. For keys [["Id"],
	 * ["Owner","Name"]] on a table with Owner and Name, the first key never fills and the second
	 * returns Owner, Name. pKeyNames needs at least one key, or get(0) throws.
	 */
	public static ParameterList<Element> selectColumns(ParentScope pTableScope, ArrayList<String[]> pKeyNames) {
		
		ColumnCollection cols = pTableScope.getColumns();
		
		ArrayList<Element> lcols = new ArrayList<Element>();
		SqlUtil.collectColumns(cols, lcols);

		for (String[] key : pKeyNames) {
			ParameterList<Element> selectCols = new ParameterList<Element>();
			int nSelected = key.length;
			Iterator<Element> iter = lcols.iterator();
			while (iter.hasNext()) {
				String colName = iter.next().getName();

				if (StringUtil.contains(key, colName, true)) {
					selectCols.add(new ColumnReference(colName));
				}

				if (selectCols.size() == nSelected) {
					return selectCols;  
				}
			}
		}
		ParameterList<Element> selectCols = new ParameterList<Element>();
		for (String col : pKeyNames.get(0)) {
			selectCols.add(new ColumnReference(col));
		}
		return selectCols;
	}
}
