/*
 * Runs a query through a plan built from createSettings, with a separate path for schema-only
 * queries. When the query is schema-only and the connection does not declare support for it, the
 * result is a row-less metadata cursor that exposes the table's pseudo columns. initialize must
 * run first, so the connection and metadata are ready.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;

public class SchemaQueryExecutor extends QueryExecutorBase
{
  public void initialize() throws Exception
  {
    setupConnection();
    setupMetadata(); 
  }

  public ResultCursor executeWithSchema() throws Exception
  {
    // Special case to return pseudo columns in schema-only query mode.
    SourceLocation location;

    location = this.sourceLocation; 

    // Normal execution is used unless the query is schema-only and SupportSchemaOnlyQuery is
    // false, which is also its default.
    if(!StatementClassifier.isSchemaOnlyQuery(query) 
      || connection.getProperty(ConnectorProperty.SupportSchemaOnlyQuery, false))
      return executeQuery();

    // Support query like this: 
    //SELECT * FROM [orders] WHERE 0 = 1

    SchemaLookup lookup;
    lookup = getLookup();
    Hashtable<String, ContextProvider> providers;
    providers = new Hashtable<String, ContextProvider>();
    
    if(lookup == null || lookup.getTable() == null)
    {
      location = this.sourceLocation; 
    }
    else
    {
      // Excludes procedures, indexes, functions and views, so the lookup returns table columns
      // only.
      ColumnOptions options;
      options = new ColumnOptions();
      options.includeProcedures = false;
      options.includeIndexes = false;
      options.includeFunctions = false;
      options.includeViews = false;
      
      RuntimeColumn[] columns;
      columns = connection.getColumns(lookup.getCatalog(), lookup.getSchema(), lookup.getTable(), options);
      
      ParameterList elements;
      elements = new ParameterList();

      for(int i = 0; i < columns.length; i++)
      {
        // Only pseudo columns become elements, so a table with two pseudo columns yields a list of
        // two.
        if(columns[i].isPseudoColumn())
          elements.add(new SpecialElement(columns[i].getName()));
      }
      
      if(elements.size() > 0) // Change the query and build new source location.
      {
        SourceBuilder builder;
        builder = new SourceBuilder(null);
        builder.setElements(elements);
        builder.setParameters(parameters);
        
        location = new SourceLocation(builder);
        // The key is the lower-cased table name, so "Orders" is stored as "orders".
        providers.put(lookup.getTable().toLowerCase(), new ContextProvider(columns));
      }
      else
      {
        location = this.sourceLocation; 
      }
    }
    
    MetadataResultCursor cursor;
    // The empty list means the cursor returns no rows, only column metadata.
    cursor = new MetadataResultCursor(connection, location.getScope(), new ArrayList());
    cursor.setContextProviders(providers);
    return cursor; // Return cursor for pseudo column.
  }

  public void preprocess(SourceLocation location) throws Exception
  {
    // Do nothing.
  }

  protected ResultCursor executeQuery() throws Exception
  {
    ExecutionStage builder;
    builder = createSettings();

    TableSource source;
    source = new TableSource(sourceLocation, getCurrentScope(), null, null);
    
    int limit;
    limit = getFetchSize();
    
    // The plan root is kept in a field before execution starts.
    rootNode = builder.buildPlan(source);
    return builder.execute(rootNode, options, limit);
  }
}
