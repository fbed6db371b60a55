/*
 * Keeps tables in memory and runs simple statements against them. Transaction calls, most metadata
 * calls and statement preparation go to an optional delegate stage. execute() dispatches on the
 * parsed root: SELECT filters the cached rows with the WHERE tree, INSERT builds one row from
 * literals and bound parameters, and DROP, TRUNCATE and CREATE TABLE change the TableStore. Every
 * store access in this class is under LOCK, which is static and so shared by all instances.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TableCacheDelegate implements TableCache, ExecutionStage
{
	private ConnectionContext ctx;
	/**
	 * As a static field, this one monitor serializes store access across every instance, even
	 * though each instance has its own TableStore.
	 */
	private static Object LOCK = new Object();
	/**
	 * One shared evaluator handles every comparison operator except equality.
	 */
	private static final OperatorEvaluator OPERATORS = new OperatorEvaluator();
	private ExecutionStage delegate;
	private TableStore store;
	
	public TableCacheDelegate(ConnectionInfo ctx, ExecutionStage delegate)
	{
		this.ctx = (ConnectionContext)ctx;
		this.delegate = delegate;
		this.store = new TableStore();
	}

	@Override
	public boolean getAutoCommit() throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getAutoCommit();
		// Without a delegate, auto-commit is reported as on, and the commit, rollback, cancel and
		// timeout calls do nothing.
		return true;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws Exception
	{
		if (this.delegate != null)
			this.delegate.setAutoCommit(autoCommit);
	}

	@Override
	public void commit() throws Exception
	{
		if (this.delegate != null)
			this.delegate.commit();
	}

	@Override
	public void rollback() throws Exception
	{
		if (this.delegate != null)
			this.delegate.rollback();
	}

	@Override
	public void cancel() throws Exception
	{
		if (this.delegate != null)
			this.delegate.cancel();
	}

	@Override
	public void setQueryTimeout(int timeout) throws Exception
	{
		if (this.delegate != null)
			this.delegate.setQueryTimeout(timeout);
	}

	@Override
	public void close() throws Exception
	{
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getCatalogs();
		return new CatalogMetadata[0];
	}

	@Override
	public SchemaMetadata[] getSchemas(String catalogName) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getSchemas(catalogName);
		return new SchemaMetadata[0];
	}

	@Override
	public TableMetadata[] getTables(String catalogName, String schemaName, String tableName, String[] typeList) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getTables(catalogName, schemaName, tableName, typeList);
		return new TableMetadata[0];
	}

	@Override
	public RuntimeColumn[] getColumns(String catalogName, String schemaName, String tableName, String columnNamePattern) throws Exception
	{
		// Columns come only from the cached table, never from the delegate. An unknown table gives
		// an empty array.
		ColumnSet tmd = findTable(TableName.builder(catalogName, schemaName, tableName).build(), false);
		if (tmd == null)
			return new RuntimeColumn[0];
		return tmd.toColumns();
	}

	@Override
	public PrimaryKeyMetadata[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getPrimaryKeys(catalogName, schemaName, tableName);
		// With no delegate, this returns null rather than an empty array, as getIndexInfo does
		// too.
		return null;
	}

	@Override
	public IndexMetadata[] getIndexInfo(String catalogName, String schemaName, String tableName, int unique) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getIndexInfo(catalogName, schemaName, tableName, unique);
		return null;
	}

	@Override
	public ForeignKeyMetadata[] getForeignKeys(String catalogName, String schemaName, String tableName) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getForeignKeys(catalogName, schemaName, tableName);
		return new ForeignKeyMetadata[0];
	}

	@Override
	public ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getProcedures(catalogName, schemaName, procedureName);
		return new ProcedureMetadata[0];
	}

	@Override
	public ParameterMetadata[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getProcedureColumns(catalogName, schemaName, procedureName);
		return new ParameterMetadata[0];
	}

	@Override
	public ProcedureMetadata[] getFunctions(String catalogName, String schemaName, String procedureName) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getFunctions(catalogName, schemaName, procedureName);
		return new ProcedureMetadata[0];
	}

	@Override
	public ParameterMetadata[] getFunctionColumns(String catalog, String schema, String procedure) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.getFunctionColumns(catalog, schema, procedure);
		return new ParameterMetadata[0];
	}	
	
	@Override
	public QueryStatement prepare(TableSource ts) throws Exception
	{
		QueryStatement result = null;
		// The delegate's statement is used when it gives one. With no delegate, or a null result,
		// a ResultSource over this connection is made.
		if (this.delegate != null)
			result =  this.delegate.prepare(ts);
		if (result == null)
			result = new ResultSource(this.ctx, ts);
		return result;
	}

	@Override
	public StatementDescription describe(QueryStatement rs) throws Exception
	{
		if (this.delegate != null)
			return this.delegate.describe(rs);
		return null;
	}

	@Override
	public ResultCursor execute(QueryStatement rs, QueryOptions binds, int fetchSize) throws Exception
	{
		int result = 0;
		SourceTable sl = rs.getParsedQuery().getRoot();
		// SELECT returns its row cursor at once. Every other statement returns a count cursor,
		// where only INSERT sets 1, and DROP, TRUNCATE, CREATE and any other root report 0.
		if (sl.getSelect() != null)
			return selectRows(sl, binds);
		if (sl.getInsert() != null)
			result = insertRows(sl.getInsert(), binds);
		else if (sl.getDropTable() != null)
			this.dropTable(sl.getDropTable());
		else if (sl.getTruncateTable() != null)
			this.clearTable(sl.getTruncateTable());
		else if (sl.getCreateTable() != null)
			this.createTable(sl.getCreateTable());

		return emptyResult(result);
	}

	@Override
	public void connect() throws Exception
	{
	}

	@Override
	public void disconnect() throws Exception
	{
	}

	@Override
	public void reset() throws Exception
	{
	}

	@Override
	public ExecutionStage getDelegate() throws Exception
	{
		return this.delegate;
	}

	@Override
	public void closeStatement(QueryStatement statement) throws Exception
	{
	}

	public void clearCache() {
		synchronized(LOCK)
		{
			this.store.clear();
		}
	}
	
	public PropertySet[] getRows(TableName table) throws Exception 
	{
		ColumnSet tbl = findTable(table, false);
		if (tbl == null)
			return new PropertySet[0];
		// The current rows of the cached table are returned as an array, and an unknown table
		// gives an empty one.
		List<PropertySet> lst = tbl.getRows();
		return lst.toArray(new PropertySet[lst.size()]);
	}
	
	public int loadRows(ColumnSet tmd, ParameterList<Element> elements, Vector props, int options) throws Exception
	{
		// This overload passes no extra names to the main loadRows.
		return this.loadRows(tmd, elements, null, props, options);
	} 
	
	public int loadRows(ColumnSet tmd, ParameterList<Element> elements, ArrayList<String> props, Vector data, int options) throws Exception 
	{
		// attach the row values to the table
		RowData model = null;
		HashMap map = tmd.getIndexMap();
		// A table with no index map gets one built from the elements and extra names. When a map
		// exists and options is 0, the elements are still passed to addColumnRef, as insertRows
		// does.
		if (map == null)
			map = this.buildIndexMap(tmd, elements, props);
		else if (options == 0)
			for (int i = 0, z = elements.size(); i < z; i++)
				tmd.addColumnRef(elements.get(i));
		// The row model joins the column index map with the data vector, so a value's position in
		// the vector fixes its column.
		model = new RowData(false, map, data, null);
		// Each call adds one row wrapping the whole data vector and reports 1 whatever the
		// vector holds.
		tmd.addRow(new RowPropertySet(new NamedRow("", model), true));
		return 1;
	}

	@Override
	public ColumnSet lookupTable(TableName table) throws Exception {
		return findTable(table, false); 
	}
		
	public ColumnSet getTable(TableName table, boolean create) throws Exception {
		return findTable(table, create); 
	}
	
	public boolean removeTable(ColumnSet table) {
		synchronized(LOCK)
		{
			return this.store.remove(table);
		}
	}

	public void dropTable(DropTableStatement drop) throws Exception
	{
		TableName key = drop.getTableName();
		synchronized(LOCK)
		{
			// The lookup may fall back to the table name alone, so a drop can remove a table of the
			// same name in another catalog, or one where either name gives no schema.
			if (this.store.contains(key))
				this.store.removeByName(key);
		}
	}
	
	public void clearTable(TruncateTableStatement query) throws Exception
	{
		TableName key = query.getTableName();
		synchronized(LOCK)
		{
			if (this.store.contains(key))
			{
				ColumnSet tmd = this.store.find(key);
				if (tmd != null)
					tmd.clearRows();
			}
		}
	}
	
	public void createTable(CreateTableStatement query) throws Exception
	{
		TableName key = query.getTableName();
		// This check and the add below are both under LOCK, so of two concurrent creates of the
		// same name only one adds the table.
		synchronized(LOCK)
		{
			// An existing name without IF NOT EXISTS is an error naming the table. With IF NOT
			// EXISTS, the create does nothing.
			if (this.store.contains(key) && !query.isIfNotExists())
				throw ErrorFactory.format(ErrorCategory.BULK, "The table [{0}] already exists.", new Object[] { key.getName() });
			if (this.store.contains(key))
				return;
			
			int index = 0;
			List<ConfigNode> md = new ArrayList<ConfigNode>();
			Iterable<ColumnDefinition> defs = query.getColumnDefinitions();
			// Each definition becomes column metadata with a 0-based ordinal in declaration order,
			// and its nullability as the text "true" or "false".
			for (ColumnDefinition def : defs)
				md.add(ColumnMetadataFactory.create(null, null, key.getName(), def.name, def.type, index++, def.getTypeName(), def.size, false, def.nullable ? "true" : "false", "", "", def.defaultValue, false, "false", false));
			// addTable takes LOCK again while it is already held, which Java's reentrant monitors
			// allow.
			this.addTable(new ColumnSet(key, md));
		}
	}
	
	private void addTable(ColumnSet tmd) throws Exception
	{
		synchronized(LOCK) 
		{
			this.store.add(tmd);
		}
	}
		
	/**
	 * Selects the cached rows of the queried table that match its where clause
	 */
	private ResultCursor selectRows(SourceTable query, QueryOptions binds) throws Exception 
	{
		SelectStatement ts = query.getSelect();
		String alias = ts.getAlias();
		List<PropertySet> result = new ArrayList<PropertySet>();
		RuntimeColumn columns[] = null;
		synchronized(LOCK)
		{
			ColumnSet tmd = findTable(ts.getTableName(), false);
			if (tmd != null)
			{
				// The row list is taken under LOCK, but filtering and binding run after LOCK is
				// released.
				result = tmd.getRows();
				columns = tmd.toColumns();
			}
		}
		// An unknown table still goes through binding, with no columns and no rows, and yields an
		// empty cursor.
		if (columns == null)
			columns = new RuntimeColumn[0];
		result = this.filterRows(result, ts.getWhere(), binds);
		Hashtable contexts = new Hashtable();
		// The column context is keyed by the lower-cased alias of the select.
		contexts.put(alias.toLowerCase(), new ContextConfig(columns));
		SourceTable st = QueryBinder.bind(query, contexts, null);
		RowListReader reader = new RowListReader(this.ctx, st.getSelect(), result);
		// The marker is the one insertRows stores for null values.
		reader.setNullMarker(SpecialValues.NULL_MARKER);
		reader.setContexts(contexts);
		return new DelegatingRowReader(reader);
	}
	
	/**
	 * Inserts a row built from the statement's values and bound parameters
	 */
	private int insertRows(InsertStatement query, QueryOptions binds) throws Exception 
	{
		// Inserting into an unknown table creates it.
		ColumnSet tmd = this.findTable(query.getTableName(), true);
		ParameterList props = query.getValues();
		// All inserted columns are registered before the vector is sized, so every position from
		// indexOfColumn fits the vector.
		for (int i = 0, z = props.size(); i < z; i++)
			tmd.addColumnRef((Element)props.get(i));
		int index = 0;
		
		Vector values = new Vector(tmd.indexSize());
		// setSize fills the vector with nulls, so set(pos) works for any index below indexSize.
		values.setSize(tmd.indexSize());
		for (int i = 0; i < props.size(); i++)
		{
			Element pd = (Element)props.get(i);
			int pos = tmd.indexOfColumn(pd.getName());
			int total = binds == null ?0:binds.size();
			String newValue = null;
			// Parameters take binds in order of appearance, and literals use no slot. VALUES ('a',
			// ?, ?) uses binds 0 and 1.
			if (((ValueExpression)pd.getExpression()).isParameter())
			{
				// More parameters than binds, or a null bind, is an error naming the parameter.
				if (index >= total) 
					throw ErrorFactory.format(ErrorCategory.BULK, "Unable to bind the parameter: {0}.", new Object[] { ((ValueExpression)pd.getExpression()).getParameterName() });
				BoundParameter np = binds.get(index++);
				if (np == null)
					throw ErrorFactory.format(ErrorCategory.BULK, "Unable to bind the parameter: {0}.", new Object[] { ((ValueExpression)pd.getExpression()).getParameterName() });
				newValue = Literal.format(np.getValue(), null, this.ctx.getFormatSettings(), Locale.getDefault());
			}
			else
			{
				Literal ex = pd.getLiteral();
				if (ValueType.NULL == ex.getType()) 
				{
					newValue = null;
				}
				else 
				{
					newValue = ex.asString((String)null);
				}
			}				
			// Null values are stored as NULL_MARKER, so a null slot left by setSize differs from
			// an explicit NULL.
			values.set(pos, newValue == null ? SpecialValues.NULL_MARKER : newValue);
		}
		// Options 0 means the column refs are passed to the table once more before the row is
		// added.
		this.loadRows(tmd, query.getValues(), values, 0);
		return 1;
	}
	
	/**
	 * Looks up a cached table, creating it when requested
	 */
	private ColumnSet findTable(TableName tc, boolean create) throws Exception 
	{
		ColumnSet tmd = null;
		// The lookup and any creation are under LOCK, as every other use of the store is.
		synchronized(LOCK)
		{
			if (!this.store.contains(tc))
			{
				if (!create)
					return null;
				// A table created on lookup starts with no column metadata, and its columns come
				// from later addColumnRef calls.
				tmd = new ColumnSet(tc, null);
				this.store.add(tmd);
			}
			else tmd = this.store.find(tc);
		}
		return tmd;
	}
	
	/**
	 * Returns a result carrying only the affected row count
	 */
	private ResultCursor emptyResult(int total) throws Exception 
	{
		return new CountResultBuilder(this.ctx, null).setCount(total).build();
	}
	
	private List<PropertySet> filterRows(List<PropertySet> rows, FilterNode where, QueryOptions binds) throws Exception 
	{
		// Matching rows keep their original order.
		List<PropertySet> result = new ArrayList<PropertySet>();
		Iterator iter = rows.iterator();
		while(iter.hasNext())
		{
			PropertySet row = (PropertySet)iter.next();
			if (matches(row, where, binds)) 
				result.add(row);
		}
		return result;
	}
	
	private boolean matches(PropertySet row, FilterNode where, QueryOptions binds) throws Exception 
	{
		String baseProp;
		// Starting at true means a null WHERE, any other node type, or a logical operator other
		// than And or Or matches every row.
		boolean result =  true;
		if (where instanceof LogicalExpression)
		{
			LogicalExpression lo = (LogicalExpression)where;
			if (LogicalOperator.And == lo.getOperator())
				result = matches(row, lo.getLeft(), binds) && matches(row, lo.getRight(), binds);
			else if (LogicalOperator.Or == lo.getOperator())
				result = matches(row, lo.getLeft(), binds) || matches(row, lo.getRight(), binds);
		} 
		else if (where instanceof Comparison)
		{ 
			String value = null;
			Comparison wc = (Comparison)where;
			// A function call on either side of a comparison is rejected before any row value is
			// read.
			if (wc.getLeft() instanceof FunctionCallExpression || wc.getRight() instanceof FunctionCallExpression)
				throw ErrorFactory.create(ErrorCategory.BULK, "This query expression is not supported.");
			
			try 
			{
				// Failures while resolving the comparison value are reported, not taken as a null
				// value.
				BoundParameter np = ConnectionUtil.findParameter(binds, wc.getParameterRef());
				// A bound parameter wins over the right-hand literal. When neither is found, the
				// value stays null.
				if (np != null)
					value = Literal.format(np.getValue(), null, this.ctx.getFormatSettings(), Locale.getDefault());
				else if (wc.getRight() != null)
					value = wc.getRight().getLiteral().asString((String)null);
					
			} 
			catch(Exception err)
			{
				throw ErrorFactory.create(err, ErrorCategory.BULK);
			}
			
			// The column name is normalized before lookup so it matches the names stored in the
			// row.
			baseProp = StringUtils.normalizeName(wc.getColumnName(), true);
			String propValue = null;
			try 
			{
				// A DataException from the lookup is ignored, so a missing column reads as null. A
				// null comparison value then matches that row under equality.
				propValue = row.getValue(baseProp);
			} 
			catch (DataException noValue)
			{
			}
			// Equality ignores case. For example, 'ABC' matches a stored 'abc'. Other operators
			// compare the stored text as OperatorEvaluator does.
			if (Operator.EQUAL != wc.getOperator())
				result = OPERATORS.evaluate(propValue, value, wc.getOperator());
			else if (value == null)
				result =  propValue == null;
			else result = value.equalsIgnoreCase(propValue);
		}
		return result; 
	}
	
	private HashMap buildIndexMap(ColumnSet tmd, ParameterList<Element> props, ArrayList<String> names) 
	{
		// Every element is registered as a column before the extra names are set, and the map is
		// read after both steps.
		for(Element pd : props)
			tmd.addColumnRef(pd);
		tmd.setExtraNames(names);
		return tmd.getIndexMap();
	}
		
	/**
	 * Holds the cached tables
	 *
	 */
	class TableStore
	{
		/**
		 * The list has no locking of its own, so each caller holds LOCK.
		 */
		private ArrayList<ColumnSet> tables = new ArrayList<ColumnSet>();
		
		/**
		 * Looks for an exact catalog, schema and name match first, then falls back to any table
		 * with the same name whose schema does not differ from the one asked for.
		 */
		public boolean contains(TableName sn)
		{
			// A null name is never found, and find and removeByName return early for it as well.
			if (sn == null)
				return false;
			
			Iterator<ColumnSet> iter = tables.iterator();
			while(iter.hasNext())
			{
				ColumnSet next = iter.next();
				if (sameTable(next.getContext(), sn))
					return true;
			}
			iter = tables.iterator();
			while(iter.hasNext())
			{
				ColumnSet next = iter.next();
				// The second pass ignores the catalog. A lookup of cat2.sales.orders finds a
				// stored cat1.sales.orders.
				if (StringUtils.namesEqual(next.getContext().getName(), sn.getName()) && sameSchema(next.getContext(), sn))
					return true;
			}
			return false;
		}

		/**
		 * find uses the same two passes as contains, so a true contains always has a non-null
		 * find.
		 */
		public ColumnSet find(TableName sn)
		{
			if (sn == null)
				return null;
			
			Iterator<ColumnSet> iter = tables.iterator();
			while(iter.hasNext())
			{
				ColumnSet next = iter.next();
				if (sameTable(next.getContext(), sn))
					return next;
			}
			iter = tables.iterator();
			while(iter.hasNext())
			{
				ColumnSet next = iter.next();
				if (StringUtils.namesEqual(next.getContext().getName(), sn.getName()) && sameSchema(next.getContext(), sn))
					return next;
			}
			return null;
		}

		public void add(ColumnSet tmd) 
		{
			this.tables.add(tmd);
		}
		
		public boolean remove(ColumnSet tmd) 
		{
			return this.tables.remove(tmd);
		}
		
		/**
		 * Only the first match is removed, and an exact catalog, schema and name match is
		 * preferred over a name-only match.
		 */
		public void removeByName(TableName sn)
		{
			if (sn == null)
				return;
			
			int i;
			int pos = -1;
			for (i = 0; i < this.tables.size(); i++)
			{
				if (sameTable(tables.get(i).getContext(), sn))
				{
					pos = i;
					break;
				}
			}
			if (pos == -1)
			{				
				for (i = 0; i < this.tables.size(); i++)
				{
					if (StringUtils.namesEqual(tables.get(i).getContext().getName(), sn.getName()) && sameSchema(tables.get(i).getContext(), sn))
					{
						pos = i;
						break;
					}
				}
			}
			if (pos == -1)
				return;
			this.tables.remove(pos);
		}
		
		public void clear()
		{
			this.tables.clear();
		}
		
		/**
		 * All three parts must match under namesEqual, so a name-only match needs the second pass.
		 */
		private boolean sameTable(TableName ts1, TableName ts2)
		{
			if (!StringUtils.namesEqual(ts1.getCatalog(), ts2.getCatalog()))
				return false;
			if (!StringUtils.namesEqual(ts1.getSchema(), ts2.getSchema()))
				return false;
			if (!StringUtils.namesEqual(ts1.getName(), ts2.getName()))
				return false;
			return true;
		}
		
		/**
		 * A name without a schema fits any schema.
		 */
		private boolean sameSchema(TableName ts1, TableName ts2)
		{
			// A stored "dbo.t" matches a lookup of "t" with no schema, but "sales.t" does not
			// match "hr.t".
			return StringUtils.isEmpty(ts1.getSchema()) || StringUtils.isEmpty(ts2.getSchema()) || StringUtils.namesEqual(ts1.getSchema(), ts2.getSchema());
		}
	}
}
