/*
 * Holds the connector's static configuration and builds its query pipeline. A static initializer
 * fills the shared capability map with flags, provider classes, format strings and a paging
 * handler, and registers one operation provider under a string key. createPipeline builds a chain
 * of execution stages, each constructed around the one before it, from an HTTP transport outward
 * to an execution pipeline. RestSelectHandler decides whether a SELECT against a REST endpoint is
 * reported as handled or is passed on to the base handler.
 */
package ObroRex;

import java.util.Hashtable;

public class ConnectorCapabilities
{
  public static final Hashtable<String, Class> operationProviders = new Hashtable<String, Class>();

  public static final Hashtable<String, Class> legacyProviders = null;

  public static final CapabilityMap capabilities = new CapabilityMap();

  /**
   * Runs once when the class loads, so the maps are filled before any static member is read.
   */
  static
  {
    capabilities.put(ConnectorProperty.CustomizedCapabilities, CustomizedCapabilitiesProvider.class);
    capabilities.put(ConnectorProperty.AllowUpdateKeys, true);
    capabilities.put(ConnectorProperty.UpdateQueryKeyColumnProvider, UpdateKeyColumnProvider.class);
    capabilities.put(ConnectorProperty.DeleteQueryKeyColumnProvider, DeleteKeyColumnProvider.class);
    capabilities.put(ConnectorProperty.SupportsMultipleSchemas, true);
    capabilities.put(ConnectorProperty.UseOAuth, "*");
    capabilities.put(ConnectorProperty.ExpandAsteriskColumn, true);
    capabilities.put(ConnectorProperty.HasEmbeddedOAuthToken, true);
    capabilities.put(ConnectorProperty.SourceResolvesBatchSize, true);
    capabilities.put(ConnectorProperty.ServerSideFunctions, new String[] { "COUNT" });
    capabilities.put(ConnectorProperty.NormalizationOptions, OptionsParser.parse("ResolveObjectNames,ReplaceOrLogicalOperatorWithInClause"));
    capabilities.put(ConnectorProperty.PreferredDateFormats, new String[] { "yyyy-MM-dd'T'HH:mm:ssZ" });
    capabilities.put(ConnectorProperty.SQLCapabilityCriteria, ErrorMessages.CAPABILITY_CRITERIA);
    capabilities.put(ConnectorProperty.QueryEvaluation, QueryEvaluator.class);
    // Each entry joins two names with '='; several entries share the same left-hand name.
    capabilities.put(ConnectorProperty.PseudoColumns, new String[] { "Repositories=Starred", "Repositories=Topic", "Repositories=Topics", "Repositories=Stars", "Repositories=Followers", "Repositories=Size", "Issues=Language", "Issues=Comments", "Issues=Interactions", "Issues=Reactions", "Issues=Mentions", "Issues=Assignee", "Users=Repositories", "Users=Language", "Users=Followers" });
    capabilities.put(ConnectorProperty.ReportTimeCheckColumn, true);

    // One handler instance, not a class, is stored, so every statement is served by the same
    // object.
    capabilities.put(ConnectorProperty.PagingMode, new RestSelectHandler());

    operationProviders.put("RSSBUS.GITHUBADOOPS.PROVIDEROPERATIONCALLER", ProviderOperationCaller.class);
  }

  public static ExecutionStage createPipeline(ConnectionInfo context, RequestContext request)
  {
    // The context must be a ConnectionContext or the cast fails; with no MaxThreads setting the
    // limit is 5.
    int maxThreads = ((ConnectionContext) context).getIntSetting("MaxThreads", 5);

    ExecutorSettings defaults;

    // The default configuration for all queries.
    defaults = ExecutorSettings.DEFAULT.copy();
    defaults.setQueueSize(-2);
    defaults.setMaxThreads(maxThreads);
    defaults.setMinThreads(1);
    // Async mode depends on the thread limit: MaxThreads=1 stays synchronous, while the default of
    // 5 turns async on.
    if (maxThreads > 1)
      defaults.setAsync(true);

    // Stages are built from the inside out, so the transport is innermost and the returned
    // pipeline is outermost.
    HttpTransport transport = new HttpTransport(context, null);
    PagingExecutor paging = new PagingExecutor(context, transport);
    ThrottledExecutor innerThrottled = new ThrottledExecutor(context, paging, defaults);
    GitHubSchemaMapper schemaMapper = new GitHubSchemaMapper(context, innerThrottled);
    SchemaContextProvider contextProvider = new SchemaContextProvider(context, schemaMapper);
    ErrorMapper errorMapper = new ErrorMapper(context, contextProvider);
    // Reuses the same defaults object as the inner throttled stage, so both layers share one
    // thread configuration.
    ThrottledExecutor outerThrottled = new ThrottledExecutor(context, errorMapper, defaults);
    GitHubSchemaFilter schemaFilter = new GitHubSchemaFilter(context, outerThrottled);
    ViewFilter viewFilter = new ViewFilter(context, schemaFilter);
    ExecutionBoundaryScope boundaryScope = new ExecutionBoundaryScope(context, viewFilter);
    return new ExecutionPipeline(context, boundaryScope);
  }

  public static ConnectorFactory createFactory()
  {
    return new DefaultConnectorFactory();
  }

  static class RestSelectHandler extends StatementHandler
  {
    @Override
    public int execute(ConnectionInfo connection, QueryStatement statement)
    {
      try
      {
        SourceLocation location = statement.getQuery().getLocation();
        QueryType type = location.getType();
        // Only a SELECT against a REST endpoint is examined; every other query goes straight to
        // the base handler.
        if ((type == QueryType.SELECT) && (GitHubApiUtils.getEndpointType((ConnectionContext)connection, location) == EndpointType.REST))
        {
          // Starts true, so a REST SELECT without a WHERE clause is reported as handled.
          boolean singleFilter = true;
          ParentScope scope = location.getScope();
          TableMetadata definition = FilterUtils.resolveTable(connection, scope.getTableName(), true);
          ContextProvider context = FilterUtils.resolveContext(connection, scope.getSchemaName());
          SearchQueryProcessor processor = new SearchQueryProcessor(statement, type, scope, definition, context);
          QueryFilter filter = scope.getWhere();
          if (filter != null)
          {
            processor.accept(filter);
            // A multi-valued filter leaves the statement unhandled here, so it goes on to the base
            // handler.
            singleFilter = !processor.isMultiValued();
          }

          if (singleFilter)
            return RESULT_HANDLED;
        }
      }
      catch (Exception ex)
      {
        // The error is reported rather than thrown, and control then falls through to the base
        // handler.
        StatementErrors.reportError(connection, ex);
      }

      return super.execute(connection, statement);
    }
  }
}
