/*
 * Trims the tables, columns, procedures and parameters returned by the base metadata connection so
 * they match what the connected GitHub GraphQL API exposes. Each filter first gets the base result
 * and then calls initIntrospection, which loads the schema once, either from the connection's
 * attribute store or, for Enterprise Server, by querying the server. Slash-separated paths taken
 * from item attributes are walked through the query or mutation type by resolvePath, and results
 * are memoized per call in a path cache. Unsupported items are dropped or have an attribute
 * blanked, and each change is logged through reportItemWithDetail.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import ObroRex.GitHubApiUtils.ApiType;
import ObroRex.GitHubApiUtils.GitHubVersion;
import ObroRex.IntrospectionSchema.ArgDef;
import ObroRex.IntrospectionSchema.FieldDef;
import ObroRex.IntrospectionSchema.TypeDef;
import ObroRex.IntrospectionSchema.TypeRef;

public class GitHubSchemaFilter extends BaseMetadataConnection
{
   /**
    * The write operations whose mutation names are read from table attributes;
    * getOperationTableNames and rebuildTable both check them in this order.
    */
   private static final SqlOperation[] mutationKinds = new SqlOperation[] { 
      SqlOperation.INSERT, 
      SqlOperation.UPDATE, 
      SqlOperation.DELETE };

   /**
    * Null until initIntrospection finds a cached schema or builds one; while it is null, the
    * column, procedure and parameter filters return the base result unchanged.
    */
   private Introspection introspection;
   private final ConnectionContext connection;
   /**
    * Set by initIntrospection on each call that finds introspection still null; filterTables
    * branches on it.
    */
   private GitHubVersion serverType;

   public GitHubSchemaFilter( ConnectionInfo connectionInfo, ExecutionStage next )
   {
      super( connectionInfo, next );

      this.connection = (ConnectionContext) connectionInfo;
   }

   private void reportItem( MetadataItem item, String format ) { reportItemWithDetail( item, format, null ); }
   /**
    * Chooses the log arguments by item kind. Tables and procedures pass their name as {0} and
    * details as {1}. Columns and parameters pass the table or procedure name, then their own name,
    * then details as {2}. Items of any other kind are not logged.
    */
   private void reportItemWithDetail( MetadataItem item, String format, String details )
   {
      if ( item instanceof TableMetadata )
      {
         TableMetadata tableInfo = (TableMetadata) item;
         connection.log( 2, MessageSeverity.E, format, tableInfo.getTableName(), details );
      }
      else if ( item instanceof RuntimeColumn )
      {
         RuntimeColumn columnInfo = (RuntimeColumn) item;
         connection.log( 2, MessageSeverity.E, format, columnInfo.getTableName(), columnInfo.getColumnName(), details );
      }
      else if ( item instanceof ProcedureMetadata )
      {
         ProcedureMetadata procInfo = (ProcedureMetadata) item;
         connection.log( 2, MessageSeverity.E, format, procInfo.getProcedureName(), details );
      }
      else if ( item instanceof ParameterMetadata )
      {
         ParameterMetadata paramInfo = (ParameterMetadata) item;
         connection.log( 2, MessageSeverity.E, format, paramInfo.getProcedureName(), paramInfo.getParameterName(), details );
      }
   }

   /**
    * For Enterprise Server, a table is rebuilt against the schema when its definition yields a
    * query path index; otherwise only the name rule of isSupportedTable applies. Enterprise Cloud
    * tables get only that name rule, and any other server type returns the base array.
    * initIntrospection runs before the empty check, so serverType is set even for empty results.
    */
   @Override
   public TableMetadata[] filterTables( String catalog, String schema, String table, String[] types ) throws Exception
   {
      TableMetadata[] tableSchemas = super.filterTables( catalog, schema, table, types );
      initIntrospection( connection );

      if ( tableSchemas == null || tableSchemas.length == 0 )
         return tableSchemas;

      // For GitHub Enterprise Server:
      //    Removes the tables and columns that the server doesn't support.
      // For GitHub Enterprise Cloud:
      //    Removes only the tables that aren't supported.
      if ( serverType == GitHubVersion.GITHUB_ENTERPRISE_SERVER )
      {
         // Without a schema there are no paths to check, so the tables pass through unchanged.
         if ( introspection == null )
            return tableSchemas;
         
         // Shared across all tables in this call, so a path resolved for one table is not walked
         // again for the next.
         HashMap<String, ResolvedPath> pathCache = new HashMap<String, ResolvedPath>();
         ArrayList<TableMetadata> trimmedTables = new ArrayList<TableMetadata>( tableSchemas.length );
         for ( TableMetadata tableSchema : tableSchemas )
         {
            QueryPathIndex queryPathIndex = QueryPathIndex.parse( tableSchema );
            if ( queryPathIndex == null )
            {
               if ( isSupportedTable( tableSchema ) )
                  trimmedTables.add( tableSchema );
               else 
                  reportItem( tableSchema, "Skipped [{0}] table. The query is not supported by the connected API." );
            }
            else
            {
               // A null result means that no column path resolved or that a non-null required
               // argument is missing.
               TableMetadata trimmedTableSchema = rebuildTable( tableSchema, queryPathIndex.getBasePaths(), pathCache );
               if ( trimmedTableSchema != null ) 
                  trimmedTables.add( trimmedTableSchema );
               else
                  reportItem( tableSchema, "Skipped [{0}] table. The query is not supported by the connected API." );
            }
         }

         return trimmedTables.toArray( new TableMetadata[ trimmedTables.size() ] );
      }
      else if ( serverType == GitHubVersion.GITHUB_ENTERPRISE_CLOUD )
      {
         ArrayList<TableMetadata> trimmedTables = new ArrayList<TableMetadata>( tableSchemas.length );
         for ( TableMetadata tableSchema : tableSchemas )
         {
            if ( isSupportedTable( tableSchema ) )
               trimmedTables.add( tableSchema );
            else 
               reportItem( tableSchema, "Skipped [{0}] table. The query is not supported by the connected API." );
         }

         return trimmedTables.toArray( new TableMetadata[ trimmedTables.size() ] );
      }

      return tableSchemas;
   }

   /**
    * The table of the first column supplies the paths used for every column in the array. Each
    * column goes through up to four steps in order: the support check, required arguments, then
    * either a path filter or a server filter depending on other:isPathFilter, then write-operation
    * paths. A null from any step drops the column and logs it.
    */
   @Override
   public RuntimeColumn[] filterColumns( String catalog, String schema, String table, String column ) throws Exception
   {
      RuntimeColumn[] columnSchemas = super.filterColumns( catalog, schema, table, column );
      initIntrospection( connection );

      if ( introspection == null || columnSchemas == null || columnSchemas.length == 0 )
         return columnSchemas;

      RuntimeColumn firstColumn = columnSchemas[0];
      TableMetadata tSchema = ConnectionUtil.getTable( connection, 
         firstColumn.getCatalogName(), 
         firstColumn.getSchemaName(), 
         firstColumn.getTableName(), 
         true, true );
      
      QueryPathIndex basePathHelper = QueryPathIndex.parse( tSchema );
      if ( basePathHelper == null )
         return columnSchemas;

      // Project items tables take their support rule from a corresponding table's configured
      // columns instead of from the schema.
      boolean isProjectCatalog = 
         GitHubSchemaProvider.typeFromSchemaName(tSchema.getSchemaName()) == ObjectKind.PROJECT &&
         ProjectTableChecker.isProjectItemsTable(tSchema);

      ArrayList<RuntimeColumn> filteredColumns = new ArrayList<RuntimeColumn>( columnSchemas.length );
      HashMap<SqlOperation, String> operationsValues = getOperationTableNames( tSchema );
      HashMap<String, ResolvedPath> pathCache = new HashMap<String, ResolvedPath>();
      
      for ( RuntimeColumn columnSchema : columnSchemas )
      {
         String isPseudoColumn = String.valueOf( columnSchema.isPseudoColumn() );
         String isMirrorColumn = columnSchema.getAttribute( "other:mirror" );

         // Pseudo and mirror columns skip the support check but still go through the later steps.
         // Those steps may drop them where a non-pseudo column would only lose an attribute.
         boolean inPseudoColumns = StringUtil.toBoolean( isPseudoColumn, false ) || StringUtil.toBoolean( isMirrorColumn, false );
         boolean isSupportedColumn = inPseudoColumns;

         if ( !inPseudoColumns )
            isSupportedColumn = isProjectCatalog ?
               isSupportedProjectColumn( columnSchema, basePathHelper.getFullPaths(), pathCache ) :
               isSupportedColumn( columnSchema, basePathHelper.getFullPaths(), pathCache );
            
         if ( !isSupportedColumn )
         {
            reportItem( columnSchema, "Skipped [{0}].[{1}] column. The field is not supported by the connected API." );
            continue;
         }

         // Returns the column with its required arguments trimmed to those the schema accepts, or
         // null when a non-null one is missing.
         RuntimeColumn filteredColumn =
            applyRequiredArguments( columnSchema, basePathHelper.getFullPaths(), pathCache );

         if ( filteredColumn != null )
         {
            String isFilterByPathString = filteredColumn.getAttribute( "other:isPathFilter" );
            if ( StringUtil.toBoolean( isFilterByPathString, false ) )
               filteredColumn = applyPathFilter( filteredColumn, inPseudoColumns, basePathHelper.getPathParts() );
            else
               filteredColumn = applyServerFilter( filteredColumn, inPseudoColumns, basePathHelper.getBasePaths(), pathCache );

            if ( filteredColumn != null )
               filteredColumn =
                  filterColumnOperations( operationsValues, filteredColumn, inPseudoColumns, pathCache );
         }

         if ( filteredColumn == null )
            reportItem( columnSchema, "Skipped [{0}].[{1}] column. The field is not supported by the connected API." );
         else 
            filteredColumns.add( filteredColumn );
      }

      return filteredColumns.toArray( new RuntimeColumn[ filteredColumns.size() ] );
   }

   /**
    * Keeps a procedure when its name maps to no mutation path, or when that path resolves from the
    * mutation root type; the rest are dropped and logged.
    */
   @Override
   public ProcedureMetadata[] filterProcedures( String catalog, String schema, String procedure ) throws Exception
   {
      ProcedureMetadata[] procedures = super.filterProcedures( catalog, schema, procedure );
      initIntrospection( connection );

      if ( introspection == null || procedures == null || procedures.length == 0 )
         return procedures;
         
      ArrayList<ProcedureMetadata> filteredProcedures = new ArrayList<ProcedureMetadata>( procedures.length );
      for ( ProcedureMetadata procedureSchema: procedures )
      {
         String procedurePath = ProcedureNames.getMutationPath( procedureSchema.getProcedureName() );

         // Procedures without a mutation path are kept as they are
         if ( StringUtil.isNullOrEmpty( procedurePath ) )
            filteredProcedures.add( procedureSchema );

         else if ( resolvePath( introspection.getMutationType(), 0, procedurePath ) != null )
            filteredProcedures.add( procedureSchema );
         else
            reportItem( procedureSchema, "Skipped [{0}] procedure. The mutation is not supported by the connected API." );
      }

      return filteredProcedures.toArray( new ProcedureMetadata[ filteredProcedures.size() ] );
   }

   /**
    * Only input parameters are checked, against the arguments of the mutation field that the
    * procedure's path resolves to; output and other parameter kinds are kept. If the path doesn't
    * resolve, the whole list is returned as is, so only a resolvable mutation can lose parameters.
    */
   @Override
   public ParameterMetadata[] filterParameters( String catalog, String schema, String procedure ) throws Exception
   {
      ParameterMetadata[] parameters = super.filterParameters( catalog, schema, procedure );

      // Trimming only happens when a single procedure is named; a null or pattern name returns the
      // base list.
      if ( ValidationUtils.isNullOrPattern( procedure ) )
         return parameters;

      initIntrospection( connection );
      if ( introspection == null || parameters == null || parameters.length == 0 )
         return parameters;

      // The name is one procedure's, so all entries share the first entry's procedure.
      String procedurePath = ProcedureNames.getMutationPath( parameters[ 0 ].getProcedureName() );

      // Procedures without a mutation path are kept as they are
      if ( StringUtil.isNullOrEmpty( procedurePath ) )
         return parameters;
      
      ResolvedPath resolvedPath = 
         resolvePath( introspection.getMutationType(), 0, procedurePath );
      if ( resolvedPath == null )
         return parameters;

      FieldDef mutationPath = resolvedPath.getField();
      ArrayList<ParameterMetadata> trimmedParameters = new ArrayList<ParameterMetadata>( parameters.length );
      for ( ParameterMetadata parameter : parameters )
      {
         if ( parameter.getColumnType() != java.sql.DatabaseMetaData.procedureColumnIn )
            trimmedParameters.add( parameter );
         else
         {
            // Joins the argument name and the relative path into one slash path. hasField then
            // checks the first part as an argument and the second as an input field of that
            // argument's type.
            String argumentPath = UrlPathHelper.joinPath( 
               parameter.getAttribute( "other:argumentName" ), 
               parameter.getAttribute( "other:relativePath" ) );
            
            boolean isSupported = hasField( mutationPath, argumentPath );
            if ( isSupported )
               trimmedParameters.add( parameter );
            else
               reportItem( parameter, "Skipped [{0}].[{1}] parameter. This input is not supported by the connected API." );
         }
      }

      return trimmedParameters.toArray( new ParameterMetadata[ trimmedParameters.size() ] );
   }

   /**
    * Maps each write operation to the mutation name stored for it in a table attribute. Operations
    * with no name are left out, so filterColumnOperations checks only the operations the table
    * has.
    */
   private static HashMap<SqlOperation, String> getOperationTableNames( TableMetadata tSchema )
   {
      HashMap<SqlOperation, String> operationsMap = new HashMap<SqlOperation, String>();
      for ( int i = 0; i < mutationKinds.length; i++ )
      {
         SqlOperation operation = mutationKinds[ i ];

         String operationNameKey = OperationNames.getKey( operation, OperationNames.KeyKind.NAME );
         String operationValue = tSchema.getAttribute( operationNameKey );

         if ( StringUtil.isNullOrEmpty( operationValue ) )
            continue;

         operationsMap.put( operation, operationValue );
      }

      return operationsMap;
   }

   /**
    * Rebuilds a table's attributes for the connected schema. other:possiblePaths lists only the
    * column paths that resolve from the query root, and other:requiredArguments is rewritten
    * through buildRequiredArguments. Each write operation whose mutation doesn't resolve has its
    * name attribute set to empty, which disables that operation but keeps the table. Returns null,
    * dropping the table, when no path resolves or a required non-null argument is missing.
    */
   private TableMetadata rebuildTable( 
      TableMetadata tSchema, 
      HashMap<Integer, String> basePaths, 
      HashMap<String, ResolvedPath> pathCache ) throws DataException
   {
      PropertySet tableAttributes = DefinitionParser.parseTable( tSchema ); 
      JsonPathBuilder possiblePathsBuilder = new JsonPathBuilder();

      possiblePathsBuilder.setFormatted( false );
      possiblePathsBuilder.setQuoteChar( '\'' );

      for ( String column : tableAttributes.getNames() )
      {
         String path = tableAttributes.get( column );
         ResolvedPath entityPathInfo = resolveType(
            path, 
            pathCache, 
            introspection.getQueryType() );

         if ( entityPathInfo == null )
            continue;
            
         // A dotted column name becomes JSON path segments, so a column a.b is written at
         // /json/a/b, with its query path as the value.
         String pathName = "/json/" + StringUtil.join( "/", StringUtil.split( column, true, ".", true ) );
         possiblePathsBuilder.add( pathName, path, ValueType.STRING );
      }

      // A table without any resolvable path is dropped
      String possiblePaths = possiblePathsBuilder.toString();
      if ( StringUtil.isNullOrEmpty( possiblePaths ) )
         return null;

      String requiredArguments = tSchema.getAttribute( "other:requiredArguments" );
      if ( !StringUtil.isNullOrEmpty( requiredArguments ) )
      {
         requiredArguments = 
            buildRequiredArguments( requiredArguments, basePaths, pathCache, introspection.getQueryType() );
         
         if ( requiredArguments == null )
            return null;
      }

      Hashtable<String, Object> newValues = new Hashtable<String, Object>();
      newValues.put( "other:possiblePaths", possiblePaths );

      if ( requiredArguments != null )
         newValues.put( "other:requiredArguments", requiredArguments );

      for ( SqlOperation sqlOperation : mutationKinds )
      {
         String operationNameKey = OperationNames.getKey( sqlOperation, OperationNames.KeyKind.NAME );
         String operationValue = tSchema.getAttribute( operationNameKey );

         if ( StringUtil.isNullOrEmpty( operationValue ) )
            continue;

         ResolvedPath resolvedOperationPath = 
            resolvePath( introspection.getMutationType(), 0, operationValue );

         if ( resolvedOperationPath == null )
         {
            newValues.put( operationNameKey, "" );
            reportItemWithDetail( tSchema, "Deactivated [{0}] table [{1}] support. The operation is not supported by the connected API.", operationValue );
         }
      }

      // Arguments that MutationQueryRewriter lists for this table are removed from the returned
      // list in place when their mutation path doesn't resolve.
      ArrayList<String> args = MutationQueryRewriter.lookup( 
         GitHubSchemaProvider.typeFromSchemaName( tSchema.getSchemaName() ), tSchema.getTableName() );
      
      if ( args != null )
      {
         Iterator<String> argIterator = args.iterator();
         while ( argIterator.hasNext() )
         {
            String arg = argIterator.next();
            ResolvedPath resolvedOperationPath = 
               resolvePath( introspection.getMutationType(), 0, arg );
   
            if ( resolvedOperationPath == null )
            {
               argIterator.remove();
               reportItemWithDetail( tSchema, "Deactivated [{0}] table [{1}] support. The operation is not supported by the connected API.", arg );
            }
         }
      }

      return TableMetadata.withAttributes( tSchema, newValues );
   }

   /**
    * Only the schema kind and table name are checked here; no introspection is needed, so the
    * Enterprise Cloud branch can use it when no schema is loaded.
    */
   private boolean isSupportedTable( TableMetadata tSchema ) throws DataException
   {
      ObjectKind objectKind = GitHubSchemaProvider.typeFromSchemaName( tSchema.getSchemaName() );

      // Repository tables containing "Traffic" are not supported
      if ( objectKind == ObjectKind.REPOSITORY )
         if ( StringUtil.contains( tSchema.getTableName(), "Traffic" ) )
            return false;

      return true;
   }

   /**
    * Resolves the column's path under the base path chosen by its other:depth attribute; when that
    * attribute is missing or not a number, basePaths.size() is used instead. Columns whose path
    * starts with two underscores are accepted without any lookup. The column path is split on
    * slashes and walked from the base path's type, so a path issues/title must find a field issues
    * on that type and then a field title on the type of issues.
    */
   private boolean isSupportedColumn( 
      RuntimeColumn columnSchema, 
      HashMap<Integer, String> basePaths, 
      HashMap<String, ResolvedPath> pathCache )
      throws DataException
   {
      String relativePath = columnSchema.getAttribute( "other:relativePath" );
      String columnPath = StringUtil.ifNull( relativePath, columnSchema.getColumnName() );

      if ( columnPath.startsWith( "__" ) )
         return true;

      String rootPath = basePaths.get(
         StringUtil.toInt( columnSchema.getAttribute( "other:depth" ), basePaths.size() ) );
      
      ResolvedPath resolvedType = resolveType( 
         rootPath, 
         pathCache, 
         introspection.getQueryType() );

      String[] pathParts = StringUtil.split( columnPath, true, "/", true );
      ResolvedPath resolvedColumnPath = 
         resolvePath( resolvedType.getType(), 0, pathParts );

      return resolvedColumnPath != null;
   }

   /**
    * When the column names both a corresponding table and its main columns, it is supported only
    * if that table's configuration has every comma-separated main column, and the schema is not
    * consulted. Without both attributes it falls back to isSupportedColumn.
    */
   private boolean isSupportedProjectColumn( 
      RuntimeColumn columnSchema, 
      HashMap<Integer, String> basePaths, 
      HashMap<String, ResolvedPath> pathCache )
      throws DataException
   {
      // If this is a Project and table is defined we can do more checks
      String projectItemsColTable = columnSchema.getAttribute( "other:projectitemscorrespondingtable" );
      String projectItemsMainColumns = columnSchema.getAttribute( "other:projectitemscorrespondingmaincolumns" );

      if ( StringUtil.isNullOrEmpty( projectItemsColTable ) || StringUtil.isNullOrEmpty( projectItemsMainColumns ) )
         return isSupportedColumn( columnSchema, basePaths, pathCache );
      
      ContextConfig config = ConnectionUtil.getTableConfig( connection, columnSchema.getCatalogName(), columnSchema.getSchemaName(), projectItemsColTable );

      String[] requiredColumns = StringUtil.split( projectItemsMainColumns, true, ",", true );
      for ( String requiredColumn: requiredColumns )
      {
         if ( !config.hasColumn( requiredColumn ) )
            return false;
      }

      return true;
   }

   /**
    * Keeps the column unchanged when its lowercased name is one of the parts of some multi-part
    * path and is not that path's last part; with parts repository and issues, a column named
    * repository stays. Otherwise a pseudo column is dropped, and any other column keeps its data
    * but has its path filter flag and filter string cleared.
    */
   private RuntimeColumn applyPathFilter( RuntimeColumn columnSchema, boolean isPseudo, String[][] pathParts )
   {
      String columnPath = columnSchema.getColumnName().toLowerCase();
      for ( String[] filterPathParts : pathParts )
      {
         // Single part paths don't need a filter
         if ( filterPathParts.length == 1 )
            continue;

         int colIndex = StringUtil.indexOf( filterPathParts, columnPath );
         if ( colIndex == -1 )
            continue;

         if ( colIndex < filterPathParts.length - 1 )
            return columnSchema;
      }

      // If this is a pseudo column, discard it
      if ( isPseudo )
         return null;

      Hashtable<String, Object> newValues = new Hashtable<String, Object>();
      newValues.put( "other:isPathFilter", StringUtil.valueOf( false ) );
      newValues.put( "other:filter", "" );

      reportItem( columnSchema, "Deactivated [{0}].[{1}] column server-side filter support. The argument is not supported by the connected API." );
      return RuntimeColumn.withAttributes( columnSchema, newValues );
   }

   /**
    * Trims the semicolon-separated filter entries to those whose name, the text before the first
    * colon, is an argument of the base field chosen by depth. The depth comes from
    * GitHubFilterTranslator, then from other:depth, then from basePaths.size(). If the field has
    * only a state argument, the filter state:x;labels:y becomes state:x. Base paths starting with
    * search are returned untouched. When no entry survives, a pseudo column is dropped and any
    * other column keeps an empty filter.
    */
   private RuntimeColumn applyServerFilter( 
      RuntimeColumn columnSchema, 
      boolean inPseudoColumns, 
      HashMap<Integer, String> basePaths,
      HashMap<String, ResolvedPath> pathCache ) throws DataException
   {
      String columnFilterFormat = columnSchema.getAttribute( "other:filter" );
      if ( StringUtil.isNullOrEmpty( columnFilterFormat ) )
         return columnSchema;

      String columnDepth = GitHubFilterTranslator.resolveDepth( columnSchema );
      columnDepth = StringUtil.ifNull( columnDepth, columnSchema.getAttribute( "other:depth" ) );
      
      int columnDepthInt = StringUtil.toInt( columnDepth, basePaths.size() );
      String basePath = basePaths.get( columnDepthInt );

      // Search paths are left unchanged
      if ( StringUtil.startsWith( basePath, "search", false ) )
         return columnSchema;
      
      ResolvedPath resolvedType = resolveType(
         basePath,
         pathCache,
         introspection.getQueryType() );

      String[] whereClauseColumns = StringUtil.split( columnFilterFormat, true, ";", true );
      StringBuilder trimmedFilter = new StringBuilder();
      
      for ( int i = 0; i < whereClauseColumns.length; i++ )
      {
         String columnFilter = whereClauseColumns[ i ];
         String[] whereClauseValues = StringUtil.split( columnFilter, true, ":", true );
         String filterName = whereClauseValues[ 0 ];
         ArgDef filterArgument = findArgument( resolvedType.getField().getArguments(), filterName );

         // The separator is written only between kept entries, so dropped ones leave no slot.
         if ( filterArgument != null )
         {
            if ( trimmedFilter.length() > 0 )
               trimmedFilter.append( ";" );

            trimmedFilter.append( columnFilter );
         }
      }

      boolean discardedAllFilters = trimmedFilter.length() == 0;

      // Discard if this column is pseudo and all the filters were discarded.
      if ( inPseudoColumns && discardedAllFilters )
         return null;

      Hashtable<String, Object> newValues = new Hashtable<String, Object>();
      if ( discardedAllFilters )
         reportItem( columnSchema, "Deactivated [{0}].[{1}] column server-side filter support. The argument is not supported by the connected API." );

      newValues.put( "other:filter", trimmedFilter.toString() );
      return RuntimeColumn.withAttributes( columnSchema, newValues );
   }

   /**
    * Prefixes of the column's own path are keyed from 1, so a depth in an argument entry picks a
    * prefix of the column path. That prefix is resolved relative to the type of the column's base
    * path. A null from buildRequiredArguments means a required non-null argument is missing, and
    * it drops the column.
    */
   private RuntimeColumn applyRequiredArguments( 
      RuntimeColumn columnSchema, 
      HashMap<Integer, String> basePaths, 
      HashMap<String, ResolvedPath> pathCache ) throws DataException
   {
      String requiredArguments = columnSchema.getAttribute( "other:requiredArguments" );
      if ( StringUtil.isNullOrEmpty( requiredArguments ) )
         return columnSchema;

      String columnDepth = columnSchema.getAttribute( "other:depth" );
      String basePath = basePaths.get( StringUtil.toInt( columnDepth, basePaths.size() ) );
      ResolvedPath resolvedType = resolveType( basePath, pathCache, introspection.getQueryType() );

      HashMap<Integer, String> argPaths = new HashMap<Integer, String>();
      String[] fullPathParts = StringUtil.split( 
         StringUtil.ifNull( columnSchema.getAttribute( "other:relativePath" ), columnSchema.getColumnName() ), 
         true, 
         "/", 
         true );

      int argumentId = 1;
      StringBuilder cumulativePath = new StringBuilder();
      for ( int i = 0; i < fullPathParts.length; i++ )
      {
         // "a/b/c" gives 1="a", 2="a/b", 3="a/b/c".
         if ( i > 0 )
            cumulativePath.append( "/" );

         cumulativePath.append( fullPathParts[ i ] );

         argPaths.put( argumentId, cumulativePath.toString() );
         argumentId++;
      }

      String requiredArgumentsResolved = 
         buildRequiredArguments( requiredArguments, argPaths, pathCache, resolvedType.getType() );
      
      if ( requiredArgumentsResolved == null )
         return null;

      Hashtable<String, Object> newValues = new Hashtable<String, Object>();
      newValues.put( "other:requiredArguments", requiredArgumentsResolved );
      return RuntimeColumn.withAttributes( columnSchema, newValues );
   }

   /**
    * Rewrites the serialized argument entries as a JSON array that keeps only the arguments the
    * schema accepts. Each entry's depth picks a path from basePaths, defaulting to
    * basePaths.size(), and that path is resolved from relativeType; entries whose path doesn't
    * resolve are skipped. An argument named first is always kept. Any other argument missing from
    * the resolved field is skipped, unless its ArgumentType ends with an exclamation mark, in
    * which case the whole result is null. Kept entries are written at arguments[i] with their
    * original index, so skipping entry 1 of three leaves arguments[0] and arguments[2].
    */
   private String buildRequiredArguments( 
      String serializedArguments,
      HashMap<Integer, String> basePaths, 
      HashMap<String, ResolvedPath> pathCache, 
      TypeDef relativeType ) throws DataException
   {
      JsonPathBuilder argBuilder = new JsonPathBuilder();
      argBuilder.setQuoteChar( '\'' );
      argBuilder.setFormatted( false );

      ArrayList<PropertySet> argMetadata = 
         DefinitionParser.parseArguments( serializedArguments );

      // The annotation names are taken from the first entry and used for every entry; any name an
      // entry lacks is not written for that entry.
      String[] annotations = StringUtil.toArray( argMetadata.get( 0 ).getNames() );

      for ( int i = 0; i < argMetadata.size(); i++ )
      {
         PropertySet argumentAnnotations = argMetadata.get( i );
         int argIndex = StringUtil.toInt( argumentAnnotations.get( "depth" ), basePaths.size() );
         ResolvedPath queryBasePath = resolveType( 
            basePaths.get( argIndex ), 
            pathCache, 
            relativeType );

         if ( queryBasePath == null )
            continue;

         String argName = argumentAnnotations.get( "name" );
         ArrayList<ArgDef> pathArguments = queryBasePath.getField().getArguments();

         if ( !argName.equals( "first" ) && findArgument( pathArguments, argName ) == null )
         {
            String argType = argumentAnnotations.get( "ArgumentType" );
            if ( StringUtil.endsWith( argType, "!", false ) )
               return null;

            continue;
         }

         for ( String annotationName: annotations )
         {
            String annotationValue = argumentAnnotations.get( annotationName );
            if ( annotationValue == null )
               continue;

            argBuilder.add( "/json/arguments[" + i + "]/" + annotationName, annotationValue, ValueType.STRING );
         }
      }

      return argBuilder.toString();
   }

   /**
    * For each operation the table supports, a column that has a path for it is checked with
    * hasField against the arguments of the resolved mutation field. An unsupported path is set to
    * empty and logged. A column with no changes is returned as is. A pseudo column whose counted
    * paths were all invalid is dropped; for example, insert and update paths that are both invalid
    * give two changes out of two.
    */
   private RuntimeColumn filterColumnOperations(
      HashMap<SqlOperation, String> operationsMap,
      RuntimeColumn colSchema,
      boolean inPseudoColumns,
      HashMap<String, ResolvedPath> pathCache )
   {
      Enumeration<SqlOperation> operationsValues = StringUtil.keys( operationsMap );
      Hashtable<String, Object> newValues = new Hashtable<String, Object>();
      int totalValidOperationPaths = 0;

      while ( operationsValues.hasMoreElements() )
      {
         SqlOperation sqlOperation = operationsValues.nextElement();

         String operationPathKey = OperationNames.getKey( sqlOperation, OperationNames.KeyKind.PATH );
         String operationValue = colSchema.getAttribute( operationPathKey );

         if ( StringUtil.isNullOrEmpty( operationValue ) )
            continue;

         totalValidOperationPaths++;

         ResolvedPath resolvedOperationPath = resolveType(
            operationsMap.get( sqlOperation ),
            pathCache,
            introspection.getMutationType() );

         boolean isValidPath = hasField( resolvedOperationPath.getField(), operationValue );

         // If this column isn't supported as an input, then reset the operation value.
         if ( !isValidPath )
         {
            reportItemWithDetail( colSchema, "Deactivated [{0}].[{1}] column [{2}] support. The input is not supported by the connected API.", ConnectionUtil.getOperationName( sqlOperation ) );
            newValues.put( operationPathKey, "" );
         }
      }

      if ( newValues.size() == 0 )
         return colSchema;

      // If this is a pseudo column, discard if all the paths are invalid
      if ( inPseudoColumns && newValues.size() == totalValidOperationPaths )
         return null;

      return RuntimeColumn.withAttributes( colSchema, newValues );
   }

   /**
    * The first slash-separated part must be an argument of the field, and a second part must be an
    * input field of that argument's type, looked up by name. Parts after the second are not
    * checked, so input/a/b passes whenever input and a exist.
    */
   private boolean hasField( FieldDef type, String fieldName )
   {
      ArrayList<ArgDef> typeArguments = type.getArguments();
      String[] fieldNameParts = StringUtil.split( fieldName, true, "/", true );

      ArgDef typeArg = findArgument( typeArguments, fieldNameParts[ 0 ] );
      if ( typeArg == null )
         return false;

      if ( fieldNameParts.length > 1 )
      {
         ArgDef subTypeArg = findArgument( introspection.getTypeByName( typeArg.getType().getName() ).getInputFields(), fieldNameParts[ 1 ] );
         return subTypeArg != null;
      }

      return true;
   }

   /**
    * Memoizes resolvePath by path string. The relative type is not part of the key, so a cached
    * entry is returned whichever type is passed. A failed lookup is stored as null, which get
    * cannot tell apart from absence, so failed paths are walked again on each call.
    */
   private ResolvedPath resolveType( String rootPath, HashMap<String, ResolvedPath> pathCache, TypeDef relativeType )
   {
      ResolvedPath rootPathInfo = pathCache.get( rootPath );

      if ( rootPathInfo == null )
      {
         rootPathInfo = resolvePath(
            relativeType,
            0,
            StringUtil.split( rootPath, true, "/", true ) );

         pathCache.put( rootPath, rootPathInfo );
      }

      return rootPathInfo;
   }

   /**
    * Later calls return at once after introspection has been set. serverType is read first, and
    * then a schema cached under IntrospectionHolder in the connection's attribute store is used if
    * present. Only for Enterprise Server is a new Introspection built from a GraphQL request and
    * stored there for reuse. For other server types introspection stays null, so this runs again
    * on each filter call.
    */
   private void initIntrospection( ConnectionContext connection ) throws DataException
   {
      if ( introspection != null )
         return;

      AttributeStore attributeStore = connection.getAttributeStore();
      // serverType is set also when the introspection comes from the attribute store.
      serverType = GitHubApiUtils.getGitHubVersion( connection );
      introspection = (Introspection) ConnectionUtil.getCached( attributeStore, "IntrospectionHolder" );
      if ( introspection != null )
         return;

      if ( serverType != GitHubVersion.GITHUB_ENTERPRISE_SERVER )
         return;

      TestContext testRequest = GitHubApiUtils.newRequest( connection, ApiType.GRAPHQL );
      introspection = new Introspection( testRequest, 10, true );
      ConnectionUtil.putCached( attributeStore, "IntrospectionHolder", introspection );
   }

   /**
    * Walks pathParts from partIndex, one part per recursive call. A part of the form "... on Name"
    * matches a fragment, first among relativeType's possible types and then among the interfaces
    * of each possible type. Any other part is a field looked up by name, and that field's type
    * becomes the next relative type. All matching is case-insensitive. Returns null as soon as a
    * part doesn't match. The last part gives the matched field and its type, and the field is null
    * if that part was a fragment.
    */
   private ResolvedPath resolvePath(
      TypeDef relativeType,
      int partIndex,
      String... pathParts )
   {
      TypeDef entityType = null;
      FieldDef columnType = null;
      String currentPart = pathParts[ partIndex ];

      if ( currentPart.startsWith( "... on " ) )
      {
         ArrayList<TypeRef> possibleTypes = relativeType.getPossibleTypes();
         String fragmentTypeName = currentPart.substring( "... on ".length() );

         entityType = findFragmentType( possibleTypes, fragmentTypeName );

         // The definition doesn't have any/all the fragment definitions so check
         // in the enity itself
         if ( entityType == null )
         {
            for ( TypeRef possibleType : possibleTypes )
            {
               TypeDef possibleTypeSchema = introspection.getType( possibleType );
               if ( possibleTypeSchema == null )
                  continue;

               entityType = findFragmentType( possibleTypeSchema.getInterfaces(), fragmentTypeName );
               if ( entityType != null )
                  break;
            }
         }
      }
      else
      {
         columnType = findField( relativeType.getFields(), currentPart );
         if ( columnType != null )
            entityType = introspection.getType( columnType.getType() );
      }

      if ( entityType == null )
         return null;

      // If this is the last path part we shouldn't expand anymore
      if ( partIndex == pathParts.length - 1 )
         return new ResolvedPath( columnType, entityType );

      // If we should keep expanding, then we should do it from now
      return resolvePath( entityType, ++partIndex, pathParts );
   }

   /**
    * Stops at the first name match: if that type isn't in the schema, it returns null without
    * checking later entries.
    */
   private TypeDef findFragmentType( ArrayList<TypeRef> possibleTypes, String fragmentTypeName )
   {
      for ( TypeRef possibleType : possibleTypes )
      {
         String possibleTypeName = possibleType.getName();
         if ( !StringUtil.equalsIgnoreCase( possibleTypeName, fragmentTypeName ) )
            continue;

         TypeDef possibleTypeSchema = introspection.getType( possibleType );
         if ( possibleTypeSchema != null )
            return possibleTypeSchema;

         break;
      }
      return null;
   }

   /**
    * Case-insensitive search that returns the first field whose name matches.
    */
   private FieldDef findField( ArrayList<FieldDef> fields, String fieldName )
   {
      for ( FieldDef field : fields )
         if ( StringUtil.equalsIgnoreCase( fieldName, field.getName() ) )
            return field;

      return null;
   }

   /**
    * The same case-insensitive first-match search as findField, applied to arguments or input
    * fields.
    */
   private ArgDef findArgument( ArrayList<ArgDef> arguments, String argumentName )
   {
      for ( ArgDef argument : arguments )
         if ( StringUtil.equalsIgnoreCase( argumentName, argument.getName() ) )
            return argument;

      return null;
   }
}
