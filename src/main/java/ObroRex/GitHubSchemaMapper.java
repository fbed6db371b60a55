/*
 * Adjusts generic schema metadata and join planning for a schema split into project, repository,
 * information and gist kinds. Procedures with a kind prefix are listed only under the schema of
 * the same kind, renamed without the prefix, and tagged with their prefixed name in
 * other:internalName. describeArguments reads that attribute back to fetch arguments under the
 * prefixed name. initialize resolves the owner login, and buildJoins uses it to add, per schema
 * kind and table, joins to parent tables and owner filters, recording how many joins each table
 * received.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GitHubSchemaMapper extends AbstractSchemaMapper
{
  /**
   * The connection info is also kept cast to ConnectionContext for the table and owner lookups
   * below, so anything else passed here fails with ClassCastException. Owner filtering is switched
   * on for the base class.
   */
  public GitHubSchemaMapper(ConnectionInfo info, ExecutionStage next)
  {
    super(info, next);
    connection = (ConnectionContext)info;
    useOwnerFilter = true;
  }
  
  @Override
  public ProcedureMetadata [] describeProcedures(String procedureCatalog, String procedureSchem, String procedureNamePattern) throws Exception
  {
    final ProcedureMetadata [] metadataSet = super.describeProcedures(procedureCatalog, procedureSchem, procedureNamePattern);
    final List<ProcedureMetadata> metadataList = new ArrayList<ProcedureMetadata>();
    
    for (ProcedureMetadata procedure : metadataSet)
    {
      final ObjectKind schemaKind = GitHubSchemaProvider.typeFromSchemaName(procedure.getSchemaName());
      final ObjectKind kind = GitHubSchemaProvider.typeFromPrefix(procedure.getName());
      
      // Procedures without a kind prefix pass through unchanged. Prefixed ones are kept only when
      // the prefix's kind matches the kind of the schema they were listed under; all others are
      // dropped.
      if (kind == ObjectKind.NONE)
      {
        metadataList.add(procedure);
      }
      else if (kind == schemaKind)
      {
        // Removes the kind's schema name plus one more character. With a four-character schema
        // name, for example, the first five characters of the procedure name are dropped.
        final String actualName = procedure.getName().substring(GitHubSchemaProvider.schemaNameOf(kind).length() + 1);
        
        // Both name and specific name become the short name. Catalog, schema, remarks, kind and
        // options are copied from the original.
        final ProcedureMetadata renamed = ProcedureMetadata.copyWith(procedure, procedure.getCatalog(), procedure.getSchemaName(), actualName,
          actualName, procedure.getRemarks(), procedure.getKind(), procedure.getOptions());
        
        final Hashtable<String,Object> attributes = new Hashtable<>();
        
        // The prefixed name is kept so describeArguments can map the short name back to it.
        attributes.put("other:internalName", procedure.getName());
        metadataList.add(ProcedureMetadata.withAttributes(renamed, attributes));
      }
    }
    
    return(metadataList.toArray(new ProcedureMetadata[0]));
  }
  
  @Override
  public ParameterMetadata [] describeArguments(String procedureCatalog, String procedureSchem, String procedureName) throws Exception
  {
    // Skippable names and GetCurrentlyAuthenticatedUser go straight to the base lookup, with no
    // table lookup for an internal name.
    if (Dialects.isSkippable(procedureName) || StringUtil.equalsIgnoreCase("GetCurrentlyAuthenticatedUser", procedureName))
    {
      return(super.describeArguments(procedureCatalog, procedureSchem, procedureName));
    }
    else
    {
      // The procedure is looked up as a table to read its other:internalName. When that attribute
      // is missing, the base lookup uses the name the caller passed.
      final TableMetadata metadata = ConnectionUtil.lookupTable(connection, procedureCatalog, procedureSchem, procedureName);
      final String internalName = metadata.getAttribute("other:internalName");
      final ParameterMetadata [] resultSet = super.describeArguments(procedureCatalog, procedureSchem,
        StringUtil.valueOrDefault(internalName, procedureName));
      
      // Only renamed procedures are rebuilt. Each parameter keeps every field and gets the
      // caller's short procedureName in the slot after the specific name, matching what
      // describeProcedures listed.
      if (!StringUtil.isBlank(internalName))
      {
        for (int index = 0; index < resultSet.length; index++)
        {
          final ParameterMetadata parameter = resultSet[index];
          
          resultSet[index] = ParameterMetadata.copyWith(parameter, parameter.getCatalog(), parameter.getSchemaName(),
            parameter.getProcedureName(), parameter.getSpecificName(), procedureName, parameter.getDataType(),
            parameter.getTypeName(), parameter.getPrecision(), parameter.getLength(), parameter.getScale(),
            parameter.getRadix(), parameter.getNullable(), parameter.getRemarks(), parameter.getDefaultValue(),
            parameter.getOrdinal());
        }
      }
      
      return(resultSet);
    }
  }
  
  @Override
  public ResultCursor process(QueryStatement statement, QueryOptions options, int limit) throws Exception
  {
    // The flag is written into the statement's own parameter map, so it stays there after
    // processing returns.
    statement.getParameters().put("GENERIC_PROCESSED", Boolean.valueOf(true));
    return(super.process(statement, options, limit));
  }
  
  @Override
  public void initialize(SchemaContext context, MetadataRequest request) throws DataException
  {
    // An OwnerLogin filter on the query's root node takes priority, and a blank value falls back
    // to the login from the connection. This runs before base initialization, and buildJoins
    // relies on the field for owner filters and owner-type lookups.
    ownerLogin = ConnectionUtil.readFilter((FilterNode)context.getRootNode(), "OwnerLogin");
    
    if (StringUtil.isBlank(ownerLogin))
    {
      ownerLogin = GitHubApiUtils.getOwnerLogin(connection);
    }
    
    super.initialize(context, request);
  }
  
  @Override
  public ArrayList<JoinSpec> buildJoins(SchemaContext schemaContext, MetadataRequest metadataRequest) throws DataException
  {
    final String catalog = metadataRequest.getCatalog();
    final String schema = metadataRequest.getSchema();
    final String table = metadataRequest.getTable();
    final String column = metadataRequest.getColumn();
    final ArrayList<JoinSpec> joinSpecs = new ArrayList<JoinSpec>();
    // The table is loaded to learn its schema name, and the schema kind then picks the branch
    // below. A kind outside the four handled adds no joins.
    final TableMetadata tableMetadata = ConnectionUtil.loadTable(connection, catalog, schema, table, true, true);
    final ObjectKind schemaType = GitHubSchemaProvider.typeFromSchemaName(tableMetadata.getSchemaName());
    // Built once up front: an equality filter of OwnerLogin against the resolved login, reused by
    // each branch that needs an owner join.
    final JoinSpec ownerLoginJoinSpec = new JoinSpec("OwnerLogin", null, "OwnerLogin",
      ownerFilter(metadataRequest, "OwnerLogin", ownerLogin));
    
    if (schemaType == ObjectKind.PROJECT)
    {
      // Project tables join Items on ItemId to Id only when the table carries the
      // other:itemschildtablesourcefieldname attribute.
      if (!StringUtil.isBlank(tableMetadata.getAttribute("other:itemschildtablesourcefieldname")))
      {
        joinSpecs.add(new JoinSpec("ItemId", "Items", "Id"));
      }
    }
    else if (schemaType == ObjectKind.REPOSITORY)
    {
      // Each listed repository child table joins one column to the key of its parent table. A
      // table not listed gets no join.
      if (StringUtil.equalsIgnoreCase(table, "Commits"))
      {
        joinSpecs.add(new JoinSpec("BranchName", "Branches", "Name"));
      }
      else if (StringUtil.equalsIgnoreCase(table, "CommitFiles"))
      {
        joinSpecs.add(new JoinSpec("CommitOid", "Commits", "Oid"));
      }
      else if (StringUtil.equalsIgnoreCase(table, "ReleaseAssets"))
      {
        joinSpecs.add(new JoinSpec("ReleaseTagName", "Releases", "TagName"));
      }
      else if (StringUtil.contains(new String[] {"IssueComments", "IssueAssignees", "IssueSuggestedActors", "IssueAssignedActors"}, table, true))
      {
        joinSpecs.add(new JoinSpec("IssueNumber", "Issues", "Number"));
      }
      else if (StringUtil.equalsIgnoreCase("IssuePullRequests", table))
      {
        // IssuePullRequests gets two joins in order: a fixed ExcludeClosedPullRequests equal to
        // false filter, then the Issues parent join.
        final Comparison comparison = makeFilter(metadataRequest, "ExcludeClosedPullRequests",
          Operator.EQUAL, new TypedValue(ValueType.BOOLEAN, StringUtil.fromBoolean(false)));
        
        joinSpecs.add(new JoinSpec("ExcludeClosedPullRequests", null, "ExcludeClosedPullRequests", comparison));
        joinSpecs.add(new JoinSpec("IssueNumber", "Issues", "Number"));
      }
      else if (StringUtil.contains(new String[] {"PullRequestReviews", "PullRequestCommits", "PullRequestFiles", "PullRequestAssignedActors", "PullRequestSuggestedActors"}, table, true))
      {
        joinSpecs.add(new JoinSpec("PullRequestNumber", "PullRequests", "Number"));
      }
      else if (StringUtil.equalsIgnoreCase(table, "PullRequestReviewComments"))
      {
        joinSpecs.add(new JoinSpec("PullRequestReviewId", "PullRequestReviews", "Id"));
      }
      else if (StringUtil.contains(new String[] {"PullRequestReviewRequests", "PullRequestComments"}, table, true))
      {
        joinSpecs.add(new JoinSpec("PullRequestId", "PullRequests", "Id"));
      }
      else if (StringUtil.equalsIgnoreCase("SecretScanningAlertLocations", table))
      {
        joinSpecs.add(new JoinSpec("AlertNumber", "SecretScanningAlerts", "Number"));
      }
      else if (StringUtil.equalsIgnoreCase("CodeScanningAlertInstances", table))
      {
        joinSpecs.add(new JoinSpec("AlertNumber", "CodeScanningAlerts", "Number"));
      }
    }
    else if (schemaType == ObjectKind.INFORMATION)
    {
      // This check stands apart from the else-if chain below. ProjectViews and
      // ProjectStatusUpdates appear in informationTables, so each of them receives both the owner
      // join and its owner-filtered Projects join.
      if (StringUtil.contains(informationTables, table, true))
      {
        joinSpecs.add(ownerLoginJoinSpec);
      }
      
      if (StringUtil.contains(new String[] {"ProjectViews", "ProjectStatusUpdates"}, table, true))
      {
        final Comparison comparison = ownerFilter(metadataRequest, "OwnerLogin", ownerLogin);
        
        joinSpecs.add(new JoinSpec("ProjectNumber", "Projects", "Number", comparison));
      }
      else if (StringUtil.equalsIgnoreCase(table, "Organizations"))
      {
        // A default is added only when hasFilterOn reports neither MemberLogin nor Login. The
        // owner's type is then fetched: an Organization owner is matched on Login, and any other
        // type on MemberLogin.
        if (!hasFilterOn(column, "MemberLogin") && !hasFilterOn(column, "Login"))
        {
          final String ownerLoginType = GitHubApiUtils.getOwnerLoginType(connection, ownerLogin);
          
          if (StringUtil.equalsIgnoreCase(ownerLoginType, "Organization"))
          {
            joinSpecs.add(new JoinSpec("Login", null, "Login", ownerFilter(metadataRequest, "Login", ownerLogin)));
          }
          else
          {
            joinSpecs.add(new JoinSpec("MemberLogin", null, "MemberLogin", ownerFilter(metadataRequest, "MemberLogin", ownerLogin)));
          }
        }
      }
      else if (StringUtil.equalsIgnoreCase(table, "Enterprises"))
      {
        // Without a Slug or Login filter, a User owner is matched on Login, and any other owner
        // type raises an error asking for the Slug filter.
        if (!hasFilterOn(column, "Slug") && !hasFilterOn(column, "Login"))
        {
          final String ownerLoginType = GitHubApiUtils.getOwnerLoginType(connection, ownerLogin);
          
          if (StringUtil.equalsIgnoreCase(ownerLoginType, "User"))
          {
            joinSpecs.add(new JoinSpec("Login", null, "Login", ownerFilter(metadataRequest, "Login", ownerLogin)));
          }
          else
          {
            throw(GitHubErrorHandler.createError("Use the Slug filter when the OwnerLogin corresponds to an Organization."));
          }
        }
      }
      else if (StringUtil.contains(new String[] {"EnterpriseMembers", "EnterpriseAdmins", "EnterpriseAdminInvitations",
        "EnterpriseUnaffiliatedMemberInvitations"}, table, true))
      {
        joinSpecs.add(new JoinSpec("EnterpriseSlug", "Enterprises", "Slug"));
      }
      else if (StringUtil.contains(new String[] {"OrganizationTeams", "OrganizationMannequins", "OrganizationMembers", "OrganizationIssueTypes",
        "RepositoryCustomPropertySchemas", "RepositoryCustomPropertyValues"}, table, true))
      {
        // Without an OrganizationLogin filter, an Organization owner gets the two-argument join
        // from OrganizationLogin to OwnerLogin. Any other owner type reaches organizations through
        // the Organizations table's Login.
        if (!hasFilterOn(column, "OrganizationLogin"))
        {
          final String ownerLoginType = GitHubApiUtils.getOwnerLoginType(connection, ownerLogin);
          
          if (StringUtil.equalsIgnoreCase(ownerLoginType, "Organization"))
          {
            joinSpecs.add(new JoinSpec("OrganizationLogin", "OwnerLogin"));
          }
          else
          {
            joinSpecs.add(new JoinSpec("OrganizationLogin", "Organizations", "Login"));
          }
        }
      }
      else if (StringUtil.contains(new String[] {"LicenseConditions", "LicenseLimitations", "LicensePermissions"}, table, true))
      {
        joinSpecs.add(new JoinSpec("LicenseKey", "Licenses", "Key"));
      }
      else if (StringUtil.contains(new String[] {"OrganizationTeamMembers", "OrganizationTeamProjects", "OrganizationTeamRepositories"}, table, true))
      {
        // The join uses two columns at once. The parent columns are OrganizationLogin and Slug,
        // paired with the child's OrganizationLogin and OrganizationTeamSlug, and mapColumn is
        // called for the pair whose names differ.
        final String [] columns = new String[] {"OrganizationLogin", "OrganizationTeamSlug"};
        final JoinSpec joinSpec = new JoinSpec(columns, "OrganizationTeams", new String[] {"OrganizationLogin", "Slug"}, columns);
        
        joinSpec.mapColumn("OrganizationTeamSlug", "Slug");
        joinSpecs.add(joinSpec);
      }
      else if (StringUtil.contains(new String[] {"RepositoryBranches", "RepositoryPullRequests"}, table, true))
      {
        // With a RepositoryName filter only the owner join is added. Otherwise the join goes
        // through Repositories, matching Name and OwnerLogin.
        if (hasFilterOn(column, "RepositoryName"))
        {
          joinSpecs.add(ownerLoginJoinSpec);
        }
        else
        {
          final String [] columns = new String[] {"RepositoryName", "OwnerLogin"};
          final JoinSpec joinSpec = new JoinSpec(columns, "Repositories", new String[] {"Name", "OwnerLogin"}, columns);
          
          joinSpec.mapColumn("RepositoryName", "Name");
          joinSpecs.add(joinSpec);
        }
      }
      else if (StringUtil.equalsIgnoreCase("RepositoryCommits", table))
      {
        JoinSpec joinSpec;
        
        // With a BranchName filter, commits join Repositories on name and owner. Without one they
        // join RepositoryBranches, so the branch Name supplies BranchName.
        if (hasFilterOn(column, "BranchName"))
        {
          final String [] columns = new String[] {"RepositoryName", "OwnerLogin"};
          
          joinSpec = new JoinSpec(columns, "Repositories", new String[] {"Name", "OwnerLogin"}, columns);
          joinSpec.mapColumn("RepositoryName", "Name");
        }
        else
        {
          final String [] columns = new String[] {"RepositoryName", "OwnerLogin", "BranchName"};
          
          joinSpec = new JoinSpec(columns, "RepositoryBranches", new String[] {"RepositoryName", "OwnerLogin", "Name"}, columns);
          joinSpec.mapColumn("BranchName", "Name");
        }
        
        joinSpecs.add(joinSpec);
      }
      else if (StringUtil.equalsIgnoreCase("SecurityAdvisoryCommonWeaknessEnumerations", table))
      {
        joinSpecs.add(new JoinSpec("AdvisoryId", "SecurityAdvisories", "Id"));
      }
    }
    else if (schemaType == ObjectKind.GIST)
    {
      // Gists itself is owner-filtered. Every gist child table joins back to Gists, Commits or
      // Comments and carries OwnerLogin in one of its column lists.
      if (StringUtil.equalsIgnoreCase("Gists", table))
      {
        joinSpecs.add(ownerLoginJoinSpec);
      }
      else if (StringUtil.contains(new String[] {"Commits", "Forks"}, table, true))
      {
        final String [] columns = new String[] {"OwnerLogin", "GistName"};
        final String [] parentColumns = new String[] {"OwnerLogin", "Name"};
        final JoinSpec joinSpec = new JoinSpec(columns, "Gists", parentColumns, columns);
        
        joinSpec.mapColumn("GistName", "Name");
        joinSpecs.add(joinSpec);
      }
      else if (StringUtil.contains(new String[] {"Files", "Parents"}, table, true))
      {
        joinSpecs.add(new JoinSpec("GistName", "Gists", "Name", new String[] {"OwnerLogin"}));
      }
      else if (StringUtil.equalsIgnoreCase("CommitFiles", table))
      {
        final JoinSpec joinSpec = new JoinSpec(new String[] {"GistName", "GistSha"}, "Commits",
          new String[] {"GistName", "Sha"}, new String[] {"GistName", "GistSha", "OwnerLogin"});
  
        joinSpec.mapColumn("GistSha", "Sha");
        joinSpecs.add(joinSpec);
      }
      else if (StringUtil.equalsIgnoreCase("Comments", table))
      {
        // Comments joins to Gists only when there is no Id filter.
        if (!hasFilterOn(column, "Id"))
        {
          joinSpecs.add(new JoinSpec("GistId", "Gists", "Id", new String [] {"OwnerLogin"}));
        }
      }
      else if (StringUtil.equalsIgnoreCase("CommentEdits", table))
      {
        joinSpecs.add(new JoinSpec("CommentId", "Comments", "Id", new String [] {"OwnerLogin"}));
      }
      else if (StringUtil.equalsIgnoreCase("Stargazers", table))
      {
        joinSpecs.add(new JoinSpec("GistId", "Gists", "Id", new String [] {"OwnerLogin"}));
      }
    }
    
    // The join count is recorded under the normalized table name, including zero when no branch
    // added a join.
    resultCounts.put(StringUtil.normalize(table), Integer.valueOf(joinSpecs.size()));
    return(joinSpecs);
  }
  
  /* Protected & Private */
  
  @Override
  protected boolean shouldSkip(Comparison condition, MetadataRequest request)
  {
    /*
     * For the Commits and Forks tables of the Gist schema, only a condition
     * on OwnerLogin is kept; any other condition is skipped.
     */
    
    try
    {
      // Any exception from resolving the schema kind is ignored, and the base class then decides.
      final ObjectKind schemaKind = GitHubSchemaProvider.typeFromSchemaName(request.getSchema());
      
      if (schemaKind == ObjectKind.GIST)
      {
        if (StringUtil.contains(new String[] {"Commits", "Forks"}, request.getTable(), true))
        {
          return(!StringUtil.equalsIgnoreCase("OwnerLogin", condition.getValue()));
        }
      }
    }
    catch(Exception e)
    {
    }
    
    return(super.shouldSkip(condition, request));
  }
  
  /* Private & Protected */
  
  private static Comparison ownerFilter(MetadataRequest request, String column, String ownerLogin)
  {
    // Equality filter of the given column against the login as a STRING value, bound to the
    // request through ColumnReference.
    return(makeFilter(request, column, Operator.EQUAL, new TypedValue(ValueType.STRING, ownerLogin)));
  }
  
  private static Comparison makeFilter(MetadataRequest request, String column, Operator operator, TypedValue value)
  {
    return(new Comparison(new ColumnReference(request, column), operator, value));
  }
  
  /**
   * Information-schema tables that receive the OwnerLogin join in buildJoins.
   */
  public static final String [] informationTables = new String[] {"Projects", "ProjectViews",
    "ProjectStatusUpdates", "Repositories", "RepositoriesNonSearch"};
  
  /**
   * Set by initialize, which must run before buildJoins so owner filters and owner-type lookups
   * have a login.
   */
  private String ownerLogin;
}
