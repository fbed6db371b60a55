/*
 * Writes column metadata for a project table or view into the request's writer in two batches.
 * load first resolves the table and its schema-file columns, optionally merging in an extended
 * base file. It stamps catalog, schema and qualified path on each column and writes them. It then
 * picks a second batch by table name or options: item content and non-scalar field columns for
 * Items, static plus project-field columns for ItemsView, one field's columns for a child table,
 * or the columns of a configured project view. Tables matching none of these write only the first
 * batch.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class ProjectViewLoader implements ViewLoader
{
  /**
   * Option keys that inherited base columns must not carry into the merged table.
   */
  private static final String[] SKIPPED_OPTIONS = {"other:filter", "other:orderBy", "other:orderByArgumentType", "other:isPathFilter"};

  @Override
  public void load(ConnectionContext connection, SourceLocation location, ResultRequest request)
  throws ProcessingException
  {
    ResultWriter writer = request.getWriter();
    // A catalog or schema given in the request takes priority; an empty value falls back to the
    // connection default.
    String catalog = StringUtils.defaultIfEmpty(writer.getValue("CatalogName"), connection.getDefaultCatalog());
    String schema = StringUtils.defaultIfEmpty(writer.getValue("SchemaName"), connection.getDefaultSchema());
    String tableName = writer.getValue("TableName");
    QueryDefinition queryDefinition =
      FilterUtils.findTable(connection, catalog, schema, tableName, true, true);
    // The project schema is resolved from the table's own catalog and schema, and its name decides
    // the scope type used for key fields below.
    ProjectSchema projectSchema = GitHubApiUtils.resolveSchema(connection, queryDefinition.getCatalog(),
      queryDefinition.getSchema());
    ScopeType scope = ScopeResolver.typeFromSchemaName(projectSchema.getSchemaName());
    // rsb:filename names the schema file for this table's own columns; other:extends, when set,
    // names a base file to merge under it.
    String fileName = queryDefinition.getOption("rsb:filename");
    String extendsOption = queryDefinition.getOption("other:extends");
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> columns = null;

    if(!StringUtils.isEmpty(extendsOption))
    {
      // rules for fields:
      // - take only what is shared or exposed by extension.
      // - support mirror field
      // - process exclude list
      // - process key list
      String[] excludes = StringUtils.split(queryDefinition.getOption("other:exclude"), true, ",", true);
      String[] keyNames = StringUtils.split(queryDefinition.getOption("other:keys"), true, ",", true);
      ArrayList<ColumnMetadata.ColumnMetadataBuilder> baseColumns = MetadataHelper.getColumns(tableName,
        extendsOption, connection);
      ArrayList<ColumnMetadata.ColumnMetadataBuilder> objectColumns = MetadataHelper.getColumns(tableName,
        fileName, connection);

      // The merge yields base columns in base order, with same-named object columns replacing
      // them, followed by the leftover object columns.
      columns = mergeColumns(baseColumns, objectColumns, keyNames, excludes);
    }
    else
    {
      columns = MetadataHelper.getColumns(tableName, fileName, connection);
    }

    // set the additional info
    for(int i = 0; i < columns.size(); i++)
    {
      // readOnly set later.
      ColumnMetadata.ColumnMetadataBuilder column = columns.get(i);

      // may vary from base set
      column.setCatalog(queryDefinition.getCatalog());
      // The path becomes catalog.schema.field through qualifiedName; for example, catalog C,
      // schema S and field Title give C.S.Title, while an empty field name stays empty.
      column.setSchema(queryDefinition.getSchema());
      column.setPath(qualifiedName(column.fieldName, queryDefinition));

      // if it's the repository table, set key fields
      if(scope == ScopeType.REPOSITORY && StringUtils.findMatch(
        new String[]{"OwnerLogin", "RepositoryName"}, column.name, true))
      {
        // Only in repository scope do OwnerLogin and RepositoryName become key fields; other
        // scopes keep whatever key flags the file or the merge set.
        column.setKeyField(true);
      }
    }

    // The first batch is written here, before the branch below can return early.
    fillColumns(columns, queryDefinition, writer);

    ArrayList<ColumnMetadata.ColumnMetadataBuilder> changeColumns = null;

    // The table name alone selects the Items and ItemsView layouts; other tables fall through to
    // the option-based checks.
    if(StringUtils.equalsIgnoreCase(queryDefinition.getName(), "Items"))
    {
      changeColumns = buildItemColumns(connection, projectSchema, queryDefinition);
    }
    else if(StringUtils.equalsIgnoreCase(queryDefinition.getName(), "ItemsView"))
    {
      // view with fields as columns
      changeColumns = buildViewColumns(connection, queryDefinition, "MODEL_ITEMSVIEW.RSD",
        queryProjectFields(connection, projectSchema));
    }
    else
    {
      // A child-table source field option takes priority over a project view id.
      if(!StringUtils.isEmpty(queryDefinition.getOption("other:itemschildtablesourcefieldname")))
      {
        changeColumns = buildChildColumns(connection, queryDefinition);
      }
      else
      {
        if(StringUtils.isEmpty(queryDefinition.getOption("other:projectviewid")))
        {
          // some other view, not the one based on project field data, just return
          return;
        }
        // The view id from the options is placed inside a quoted literal, and the query returns
        // name, data type and iteration settings for each field of that view.
        PropertySet[] fields = GitHubApiUtils.executeQuery(StringUtils.format("SELECT "
          + "[Name],[DataType],[ConfigurationCompletedIterations] FROM [Information].[ProjectViewFields] "
          + "WHERE ViewId='{0}'", queryDefinition.getOption("other:projectviewid")), connection);
        // A null resource view skips the static ItemsView columns, so only the id column and the
        // view's fields are written.
        changeColumns = buildViewColumns(connection, queryDefinition, null, fields);
      }
    }
    // Every branch that reaches here has set changeColumns, so this second batch follows the first
    // in the writer.
    fillColumns(changeColumns, queryDefinition, writer);
  }

  private static void fillColumns(ArrayList<ColumnMetadata.ColumnMetadataBuilder> columns,
    QueryDefinition queryDefinition, ResultWriter writer)
    throws ProcessingException
  {
    // Kind VIEW forces read-only on every column; for other kinds the flag stays as set earlier,
    // for example true on merged base columns.
    boolean readOnly = StringUtils.equalsIgnoreCase(queryDefinition.getKind(), "VIEW");

    for(ColumnMetadata.ColumnMetadataBuilder column : columns)
    {
      if(readOnly)
      {
        column.setReadOnly(true);
      }
      MetadataHelper.fillColumnMetadata(column.build(), writer);
    }
  }

  /**
   * Item columns combine the content models of draft issues, issues and pull requests, each with
   * its own content path prefix, followed by the columns of each non-scalar project field; scalar
   * fields add nothing here.
   */
  private ArrayList<ColumnMetadata.ColumnMetadataBuilder> buildItemColumns(
    ConnectionContext connection, ProjectSchema projectSchema, QueryDefinition queryDefinition)
    throws ProcessingException
  {
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> results = new ArrayList<ColumnMetadata.ColumnMetadataBuilder>();

    results.addAll(ProjectFieldMapping.buildModelColumns(connection, queryDefinition,
      "MODEL_DRAFTISSUE.RSD", "DraftIssue", "content/... on DraftIssue/",
      null, false));

    results.addAll(ProjectFieldMapping.buildModelColumns(connection, queryDefinition,
      "REPOSITORY_ISSUES.RSD", "Issue", "content/... on Issue/",
      null, false));

    results.addAll(ProjectFieldMapping.buildModelColumns(connection, queryDefinition,
      "REPOSITORY_PULLREQUESTS.RSD", "PullRequest", "content/... on PullRequest/",
      null, false));

    ArrayList<ProjectFieldMapping> fieldMappings = buildFieldMappings(connection, projectSchema);

    for(ProjectFieldMapping mapping : fieldMappings)
    {
      if(!mapping.isScalar())
      {
        results.addAll(mapping.buildColumns(connection, queryDefinition, false));
      }
    }
    return results;
  }

  protected static ArrayList<ProjectFieldMapping> buildFieldMappings(ConnectionContext connection,
    ProjectSchema projectSchema)
  throws DataException
  {
    // One mapping is built per returned field row, with no iteration setting and false as the last
    // argument, unlike buildViewColumns, which passes both.
    PropertySet[] fields = queryProjectFields(connection, projectSchema);
    ArrayList<ProjectFieldMapping> results = new ArrayList<ProjectFieldMapping>();

    for(PropertySet field : fields)
    {
      results.add(new ProjectFieldMapping(field.get("Name"), field.get("DataType"),
        null, false));
    }
    return results;
  }

  private static PropertySet[] queryProjectFields(ConnectionContext connection,
    ProjectSchema projectSchema) throws DataException
  {
    String ownerLogin = GitHubApiUtils.getOwnerLogin(connection);
    String projectNumber = projectSchema.getProperty("other:projectnumber");

    // Owner login and project number are inserted into quoted literals, so the query returns only
    // the fields of that one project.
    String sql = StringUtils.formatArgs("SELECT [Name],[DataType],[ConfigurationCompletedIterations]"
      + " FROM [Information].[ProjectFields] WHERE OwnerLogin='{0}' AND ProjectNumber='{1}'",
      new String[]{ownerLogin, projectNumber});
    return GitHubApiUtils.executeQuery(sql, connection);
  }

  private ArrayList<ColumnMetadata.ColumnMetadataBuilder> buildChildColumns(
    ConnectionContext connection, QueryDefinition queryDefinition) throws ProcessingException
  {
    // Name and data type of the child table's source field come from the table options, and
    // buildColumns is called with true, unlike the false used for Items.
    String fieldName = queryDefinition.getOption("other:itemschildtablesourcefieldname");
    String dataType = queryDefinition.getOption("other:itemschildtablesourcefielddatatype");
    ProjectFieldMapping mapping = new ProjectFieldMapping(fieldName, dataType, null, false);

    return mapping.buildColumns(connection, queryDefinition, true);
  }

  private ArrayList<ColumnMetadata.ColumnMetadataBuilder> buildViewColumns(
    ConnectionContext connection, QueryDefinition queryDefinition, String resourceView,
    PropertySet[] fields) throws ProcessingException
  {
    // assumes Items / ItemsView
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> results = new ArrayList<ColumnMetadata.ColumnMetadataBuilder>();
    HashSet<String> names = new HashSet<String>();
    // The id column always comes first in the result.
    ColumnMetadata.ColumnMetadataBuilder idColumn = ProjectFieldMapping.idColumn(queryDefinition, false);

    idColumn.setUniqueName(StringUtils.uniqueName(names, idColumn.name, true));
    results.add(idColumn);

    ArrayList<ColumnMetadata.ColumnMetadataBuilder> columns = null;
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> deprecatedColumns = new ArrayList<ColumnMetadata.ColumnMetadataBuilder>();

    // resourceView only decides whether static columns are loaded; the file read is always
    // MODEL_ITEMSVIEW.RSD.
    if(!StringUtils.isEmpty(resourceView))
    {
      // first get all the "static" fields
      columns = MetadataHelper.getColumns(queryDefinition.getCatalog(), queryDefinition.getSchema(),
        queryDefinition.getName(), "MODEL_ITEMSVIEW.RSD", connection);

      for(ColumnMetadata.ColumnMetadataBuilder base : columns)
      {
        // Every static name, deprecated or not, goes into names, the set that uniqueName consults
        // for the dynamic columns.
        names.add(StringUtils.normalize(base.name));
        // Columns whose description contains (Deprecated) are held back and appended after the
        // dynamic ones, giving the order id, current static, dynamic, deprecated.
        if(StringUtils.containsIgnoreCase(base.description, "(Deprecated)", true))
        {
          deprecatedColumns.add(base);
        }
        else
        {
          results.add(base);
        }
      }
    }

    // then get the dynamic fields
    for(PropertySet field : fields)
    {
      // Unlike buildFieldMappings, view mappings carry the iteration settings and pass true.
      ProjectFieldMapping mapping = new ProjectFieldMapping(field.get("Name"),
        field.get("DataType"), field.get("ConfigurationCompletedIterations"), true);
      ColumnMetadata.ColumnMetadataBuilder column = mapping.toColumn(queryDefinition);

      // Only the id and dynamic columns get unique names; static ones keep their own, which are
      // taken already.
      column.setUniqueName(StringUtils.uniqueName(names, column.name, true));
      results.add(column);
    }
    // then the deprecated fields at the end
    results.addAll(deprecatedColumns);
    return results;
  }

  private static ArrayList<ColumnMetadata.ColumnMetadataBuilder> mergeColumns(
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> baseColumns,
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> objectColumns, String[] keyNames, String[] excludes)
    throws ProcessingException
  {
    // objectColumns is changed in place, because matched entries are removed from it.
    ArrayList<ColumnMetadata.ColumnMetadataBuilder> columns =
      new ArrayList<ColumnMetadata.ColumnMetadataBuilder>();
    boolean mirror = false;

    // For example, base [Id, Title, Secret], object [Title, Extra] and excludes [Secret] yield
    // [Id, the object's Title, Extra].
    for(int i = 0; i < baseColumns.size(); i++)
    {
      ColumnMetadata.ColumnMetadataBuilder column = baseColumns.get(i);
      // mirror is recomputed for every base column; mirrored, skipped or excluded base columns are
      // dropped entirely.
      mirror = StringUtils.parseBoolean(column.options.get("other:mirror"), false);

      if(!column.skipped && !mirror && (!StringUtils.findMatch(excludes, column.name, true)))
      {
        removeExcludedKeys(column.options);
        // Inherited columns are made read-only, but a same-named object column that replaces one
        // below keeps its own flag.
        column.setReadOnly(true);

        // check the object columns to see if we have an element
        // with the same name to replace the element in base columns
        for(int x = 0; x < objectColumns.size(); x++)
        {
          ColumnMetadata.ColumnMetadataBuilder objectColumn = objectColumns.get(x);

          if(StringUtils.equalsIgnoreCase(column.name, objectColumn.name))
          {
            // Only the first match is taken, and it is removed so that it is not appended again at
            // the end.
            column = objectColumn;
            objectColumns.remove(x);
            break;
          }
        }
        // Key flags are rewritten only when a key list was given; with none, each column keeps its
        // own flag.
        if((keyNames != null) && (keyNames.length > 0))
        {
          column.setKey(StringUtils.findMatch(keyNames, column.name, true));
        }
        columns.add(column);
      }
    }
    // tack the rest on the end.
    columns.addAll(objectColumns);
    return columns;
  }

  public static void removeExcludedKeys(Hashtable options)
  {
    // Null or empty options need no stripping.
    if((options == null) || (options.size() == 0))
    {
      return;
    }

    ChangeSet.ChangeType[] changeTypes = ChangeSet.ChangeType.values();
    QueryType[] queryTypes = new QueryType[]{QueryType.INSERT, QueryType.UPDATE, QueryType.DELETE};

    // remove the skipped options
    for(String skipped : SKIPPED_OPTIONS)
    {
      options.remove(StringUtils.normalizeKey(skipped));
    }

    // make sure that no change type keys are included
    for(QueryType queryType : queryTypes)
    {
      for(ChangeSet.ChangeType changeType : changeTypes)
      {
        // Removes the key for each pairing of INSERT, UPDATE or DELETE with every change type, so
        // with N change types 3 × N keys are tried; keys that are absent are simply skipped.
        options.remove(StringUtils.normalizeKey(ChangeSet.buildKey(queryType, changeType)));
      }
    }
  }

  public static String qualifiedName(String name, QueryDefinition queryDefinition)
  {
    // Null or empty names are returned as they are, without catalog or schema.
    if(StringUtils.isEmpty(name))
    {
      return name;
    }
    return queryDefinition.getCatalog() + "." + queryDefinition.getSchema() + "." + name;
  }
}
