package ObroRex;

/**
 * The capabilities a connector announces to the engine.
 */
public enum ConnectorProperty {
  /** The connector answers {@code WHERE 0 = 1} queries itself. */
  SupportSchemaOnlyQuery,
  /**
   * ConnectionSetting names some of these capabilities by the same name, such as
   * PreferredDateFormats; keep the spellings alike.
   */
  CustomizedCapabilities,
  AllowUpdateKeys,
  UpdateQueryKeyColumnProvider,
  DeleteQueryKeyColumnProvider,
  SupportsMultipleSchemas,
  UseOAuth,
  ExpandAsteriskColumn,
  HasEmbeddedOAuthToken,
  SourceResolvesBatchSize,
  ServerSideFunctions,
  NormalizationOptions,
  /** Date formats the connector takes, the first preferred. */
  PreferredDateFormats,
  SQLCapabilityCriteria,
  QueryEvaluation,
  PseudoColumns,
  ReportTimeCheckColumn,
  /** The StatementHandler that tells which statements the provider pages by page number. */
  PagingMode
}
