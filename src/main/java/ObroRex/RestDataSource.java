/*
 * Reads or changes data through a REST call for one statement. open() collects the writer, table
 * metadata and column config, and then chooses one of two paths. For page-number pagination with
 * no "rows@next" token, it primes the page provider and returns without a request. Otherwise it
 * builds the query text, picks the HTTP method and repeat-element path for the SQL operation, and
 * calls executeRequest. executeRequest runs a RequestRunner with the ResponseMapper from
 * createMapper, and createHandler passes this object to MappedRowHandler as its row callback.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Makes a REST call, parses the response and writes results
 *
 */
public class RestDataSource 
	implements SourceReader, RowCallback
{
	protected ConnectionContext connContext;
	protected String pathFormat;
	protected StatementContext sqlContext;
	protected TableMetadata tmd;
	protected PageProvider pageProvider;
	protected ObjectKind objectKind;
	protected SqlOperation sqlOperation = null;

	protected SearchQueryProcessor queryProcessor;
	protected String queryText;
	protected String pageToken;
	protected ContextConfig columns;
	protected TestContext testContext;
	protected ResultWriter writer;
	protected ResponseMapper responseMapper;
	protected String httpMethod;
	protected String repeatXpath;
	protected ParentScope parentScope;
	protected TableName tableContext;
	protected String repeatPath;
	
	/*
	 * Resolves the table metadata and runs the request for the statement
	 */
	@Override
	public final void open(ConnectionContext connectionContext, SourceTable sourcetable, StatementContext context) throws DataException 
	{
		this.sqlContext = context;
		this.writer = context.getWriter();
		this.connContext = connectionContext;
		this.sqlOperation = sourcetable.getOperation();
		this.parentScope = sourcetable.getScope();
		// The table is taken from the source of the parent scope, and its catalog, schema and name
		// drive the metadata lookup.
		this.tableContext = this.parentScope.getSource().getTableName();
		this.tmd = ConnectionUtil.getTableMetadata(connectionContext, this.tableContext.getCatalog(), this.tableContext.getSchema(), this.tableContext.getName(), true, true);
		this.columns = ConnectionUtil.getColumnConfig(connectionContext, this.tmd.getCatalog(), this.tmd.getSchema(), this.tmd.getName());
		this.objectKind = GitHubSchemaProvider.typeFromSchemaName(this.tmd.getSchema());
		this.pathFormat = this.tmd.getName();
		// "rows@next" on the writer carries the pagination index from an earlier page. It is used
		// both to detect the first call and as the index given to the query processor.
		String next = this.writer.getString("rows@next");
		// Pagination is considered only when the table property "other:supportspagination" is
		// true, and it defaults to false.
		if (StringUtils.toBoolean(this.tmd.getProperty("other:supportspagination"),  false))
		{
			this.pageProvider = (PageProvider)this.writer.getObject("pageprovider");
			// On the first page-number call no request is sent. queryProcessor, queryText and
			// httpMethod stay unset, and the provider gets page size 100 and a next-page value.
			if (StringUtils.isEmpty(next) && this.pageProvider instanceof PageNumberProvider)
			{
				this.pageProvider.setPageSize(100);
				this.pageProvider.setNextPage("foo");
				return;
			}	
		}
		QueryStatement statement = this.sqlContext.getStatement();
		this.queryProcessor = new SearchQueryProcessor(statement, this.sqlOperation, parentScope, this.tmd, this.columns);
		// The pagination index is set before build(), and the query text is read only after
		// build().
		this.queryProcessor.setPaginationIndex(next);			
		this.queryProcessor.build();
		this.queryText = this.queryProcessor.getQueryText();

		// For an operation other than these five, httpMethod and repeatXpath stay null.
		if (this.sqlOperation == SqlOperation.SELECT)
		{
			this.httpMethod = "GET";
			this.repeatXpath = this.tmd.getProperty("other:repeatelementxpath");
		}
		else if (this.sqlOperation == SqlOperation.INSERT)
		{
			this.httpMethod = this.tmd.getProperty("other:insertmethod");
			this.repeatXpath = this.tmd.getProperty("other:insertrepeatelementxpath");
		}
		else if (this.sqlOperation == SqlOperation.UPSERT)
		{
			this.httpMethod = this.tmd.getProperty("other:upsertmethod");
			this.repeatXpath = this.tmd.getProperty("other:upsertrepeatelementxpath");
		}
		else if (this.sqlOperation == SqlOperation.UPDATE)
		{
			this.httpMethod = this.tmd.getProperty("other:updatemethod");
			this.repeatXpath = this.tmd.getProperty("other:updaterepeatelementxpath");
		}
		else if (this.sqlOperation == SqlOperation.DELETE)
		{ 
			this.httpMethod = this.tmd.getProperty("other:deletemethod");
			this.repeatXpath = this.tmd.getProperty("other:deleterepeatelementxpath");
		}
		
		executeRequest();
	}
	
	public void executeRequest() throws DataException {
		RequestRunner extractor = null;
		try 
		{
			// The request is built from the connection, the query text and the table's
			// "other:sensitive" property.
			this.testContext = GitHubApiUtils.newRequest(this.connContext, GitHubApiUtils.ApiType.REST, this.queryText, this.tmd.getProperty("other:sensitive"));
			this.responseMapper = createMapper();
			extractor = new RequestRunner(testContext, responseMapper);
			
			if (!StringUtils.isEmpty(this.pageToken)) {
				extractor.setPageToken(this.pageToken);
			}
			extractor.execute(httpMethod);
			// With page-number paging, a Link header containing rel="next" sets the next page
			// again. Without it, setNextPage is not called here.
			if (this.pageProvider instanceof PageNumberProvider) 	{
				final String next = (String)extractor.getResponse().getHeaders().get("link");
				if (StringUtils.containsText(next, "rel=\"next\"", true))
					this.pageProvider.setNextPage("foo");
			}
		}
		catch (DataException err)
		{
			// A DataException from the request goes to the error handler with the writer and does
			// not propagate.
			GitHubErrorHandler.handleErrorSimple(this.writer, this.connContext, extractor, err, false, false);
			return;
		}
		finally 
		{
			// The runner and mapper are closed whether the request succeeded or failed. The runner
			// is still null if building the request or the mapper threw.
			if (extractor != null)
				extractor.close();
			if (responseMapper != null)
				this.responseMapper.close();
		}		
	}
	
	public ResponseMapper createMapper() throws DataException
	{
		// No mapper is made when no repeat element path is configured.
		if (StringUtils.isEmpty(repeatXpath))
			return null;
		// The repeat element setting is a comma-separated list of element paths.
		String[] parts = StringUtils.split(repeatXpath, true, ",", true);
		if (parts == null || parts.length == 0)
			return null;
		ParseHandler handler = createHandler();
		ResponseMapper mapper = new ResponseMapper(this.writer, handler, parts);
		Hashtable props = new Hashtable();
		RuntimeColumn cmd;
		for (int i = 0; i < this.columns.getColumnCount(); i ++)
		{
			cmd = (RuntimeColumn)this.columns.getColumn(i);
			String selectPath = StringUtils.trim(cmd.getProperty("other:selectpath"));
			String columnName = cmd.getName();
			// The column whose select path is "_repeatpath" is not mapped. Its name is kept so
			// onRow can fill it from each row's "_repeatpath" value.
			if (StringUtils.namesEqual("_repeatpath", selectPath)) { 
				this.repeatPath = columnName;
				continue;
			}
			if (StringUtils.isEmpty(selectPath)) 
				continue;
			if (StringUtils.isEmpty(columnName))
				continue;
			
			// A select path without the {0} placeholder maps to one key: "/" followed by the path
			// joined under "json".
			if (!StringUtils.contains(selectPath, "{0}", false))
			{ 
				props.put("/" + GitHubApiUtils.joinPath("json",  selectPath), columnName);
				continue;
			}
			
			// one entry per repeat element
			for (String part : parts) 
			{
				// A path with the placeholder gets one key per repeat element, with the element
				// filled into the pattern.
				props.put(StringUtils.fillPattern(selectPath, part), columnName);
			}
		}
		
		ArrayList<String> elementPaths;
		// Several repeat paths are used as the element paths directly. A single path is expanded
		// into all of its prefixes. For example, "a/b/c", split into a, b and c, gives "/a",
		// "/a/b" and "/a/b/c".
		if (parts.length > 1) {
			elementPaths = StringUtils.toArrayList(parts);
		}
		else {			
			elementPaths = new ArrayList<String>();
			for (String element : parts)
			{
				String steps[] = StringUtils.split(element, true, "/", true);
				StringBuilder xpath = new StringBuilder("/");
				for (String part : steps)
				{
					xpath.append(part);
					elementPaths.add(xpath.toString());
					xpath.append("/");
				}
			}
		}
		// One map serves as both the column paths and the value paths.
		mapper.setColumnPaths(props);
		mapper.setValuePaths(props);
		mapper.setIncludeAttributes(false);
		mapper.setIncludeEmpty(false);
		mapper.setTrimValues(false);
		mapper.setStrict(false);
		mapper.setDetectArrays(true);
		mapper.setDetectObjects(true);
		mapper.setElementPaths(elementPaths);
		return mapper;
	}

	public ParseHandler createHandler()
	{
		return new MappedRowHandler(this, this.columns);
	} 	
	
	@Override
	public void onQueryContext(QueryContext qctx) throws DataException { 
	}
		
	@Override
	public void onRow(ResultWriter out) throws DataException 
	{
		// The text after the last '/' of "_repeatpath" goes into the remembered column, so
		// "/json/items/item" stores "item". A value with no '/' is kept whole, because lastIndexOf
		// returns -1.
		if (this.repeatPath != null) {
			PropertySet ps = out.currentRow();
			String partition = ps.getValue("_repeatpath");
			if (partition != null) {
				int pos = partition.lastIndexOf("/");
				ps.setValue(this.repeatPath, partition.substring(pos+1));
			}
		}
		out.writeRow();
	}
}
