/*
 * Turns statements on a few tables into specific GraphQL mutations and adds extra arguments to the
 * read and mutation-tail queries. A static table keyed by schema name and table name lists the
 * mutations each table allows. initFetcher loads the schema and sets kind, and every other
 * override branches on kind, so their table-specific parts take effect only after it has run.
 * buildMutationArgs picks the first allowed mutation whose column condition matches the statement
 * values and maps columns onto input and response paths. For pull request review requests,
 * buildMutationTail resolves reviewer ids through a separate select, and checkInsert verifies the
 * inserted reviewer afterwards.
 */
package ObroRex;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Maps statements on supported tables to GraphQL mutations.
 */
public class MutationQueryRewriter extends QueryRewriter implements OperationHandler {
	// region Fields
	protected static final Hashtable<String, ArrayList<String>> operationsByType = new Hashtable<String, ArrayList<String>>();
	/**
	 * Schema information loaded in initFetcher; the repository and project ids added to read
	 * queries are taken from its properties.
	 */
	private SchemaInfo fetcher;
	/**
	 * Scope of the current schema; while it is null, none of the scope-specific branches below
	 * apply.
	 */
	private ScopeType kind;
	// endregion;
	// region Static Constructors
	static {
		// Each call stores its list under "<schema name of the scope>|<table name>"; lookup builds
		// the same key, so table names must match the registered casing exactly.
		register(ScopeType.REPOSITORY, "Issues", "lockLockable", "unlockLockable", "closeIssue");
		register(ScopeType.REPOSITORY, "PullRequests", "closePullRequest");
		register(ScopeType.INFORMATION, "Repositories", "archiveRepository", "unarchiveRepository");
	}
	// endregion;
	// region Methods
	@Override
	public void handleOperation(final ConnectionContext dbContext, final SourceLocation location, final OperationRequest request) throws ProcessingException {
		// Only passes the operation to the base class prepare; no scope-specific work is done at
		// this stage.
		super.prepare(request.getOperation());
	}
	@Override
	public EntityBuilder createEntityBuilder() {
		return new MutationEntityBuilder();
	}
	@Override
	protected QueryEntity initFetcher() throws Exception {
		// Determine the kind of scope from the schema
		this.fetcher = SchemaLoader.load(connection, table.getCatalog(), table.getSchema());
		// The scope kind comes from the loaded schema's name, not from the table.
		this.kind = ScopeResolver.typeFromSchemaName(this.fetcher.getSchemaName());
		return super.initFetcher();
	}
	@Override
	protected QueryEntity buildReadQuery() throws ProcessingException {
		// region Fetcher
		QueryEntity entity = super.buildReadQuery();
		if (kind == ScopeType.REPOSITORY) {
			if (StringUtils.contains(new String[] { "PullRequests", "Issues", "Branches", "Labels" }, table.getName(), true)) {
				// Listed repository tables get a repositoryId input argument, whose value is taken
				// from the schema's other:repositoryid property.
				entity.add(addArgument(entity, DatabaseMetaData.procedureColumnIn, Types.VARCHAR, null, "repositoryId", "repositoryId"));
				String repositoryId = this.fetcher.getProperty("other:repositoryid");
				parameters.set("repositoryId", repositoryId);
			} else if (StringUtils.equalsIgnoreCase(table.getName(), "PullRequestReviewRequests")) {
				// For review requests, the read query turns union on and reads the requested
				// reviewer's node id into the requestedReviewer column, which checkInsert compares
				// later.
				entity.add(addArgument(entity, DatabaseMetaData.procedureColumnIn, Types.BOOLEAN, null, "union", "union"));
				parameters.set("union", StringUtils.fromBoolean(true));
				entity.add(addArgument(entity, DatabaseMetaData.procedureColumnOut, Types.VARCHAR, null, "pullRequest/reviewRequests/edges/node/requestedReviewer/... on Node/id", "requestedReviewer"));
				requireSingleGroup(new String[] { "RequestedReviewerUserId", "RequestedReviewerTeamId"});
			}
		} else if (kind == ScopeType.PROJECT) {
			if (StringUtils.equalsIgnoreCase(table.getName(), "StatusUpdates")) {
				entity.add(addArgument(entity, DatabaseMetaData.procedureColumnIn, Types.VARCHAR, null, "projectId", "projectId"));
				String projectId = this.fetcher.getProperty("other:projectid");
				parameters.set("projectId", projectId);
			}
		}
		// endregion
		return entity;
	}
	@Override
	protected QueryEntity buildMutationArgs() throws ProcessingException {
		// region Mutator
		String parameterRoot = QueryRewriter.pathFor(this.queryType, QueryRewriter.PathKind.PATH);
		String responseRoot = QueryRewriter.pathFor(this.queryType, QueryRewriter.PathKind.RETURN_PATH);
		if (kind == ScopeType.REPOSITORY) {
			if (StringUtils.equalsIgnoreCase(table.getName(), "Issues")) {
				// Branches are tried in order, and the first operation that is both registered for
				// the table and satisfied by the statement values wins. For Issues, Locked true
				// maps to lockLockable, Locked false to unlockLockable, and Closed true to
				// closeIssue. When nothing matches, no mutation is defined here.
				if (this.matchesOperation("lockLockable", ConditionSet.builder().require("Locked", "true", false, true).allow("ActiveLockReason").build(), statement.getValues(), this.queryType)) {
					defineMutation("lockLockable", "input:LockLockableInput!");
					mapInputOutput("Id", parameterRoot, "input/lockableId", responseRoot, "lockedRecord/... on Issue/id");
					mapInput("ActiveLockReason", parameterRoot, "input/lockReason");
				} else if (this.matchesOperation("unlockLockable", ConditionSet.builder().require("Locked", "false", false, true).build(), statement.getValues(), this.queryType)) {
					defineMutation("unlockLockable", "input:UnlockLockableInput!");
					mapInputOutput("Id", parameterRoot, "input/lockableId", responseRoot, "unlockedRecord/... on Issue/id");
				} else if (this.matchesOperation("closeIssue", ConditionSet.builder().require("Closed", "true", true, true).allowWith("StateReason", "DuplicateIssueId").build(), statement.getValues(), this.queryType)) {
					defineMutation("closeIssue", "input:CloseIssueInput!");
					mapInputOutput("Id", parameterRoot, "input/issueId", responseRoot, "issue/id");
					mapInput("StateReason", parameterRoot, "input/stateReason");
					mapInput("DuplicateIssueId", parameterRoot, "input/duplicateIssueId");
				}
			} else if (StringUtils.equalsIgnoreCase(table.getName(), "PullRequests")) {
				if (this.matchesOperation("closePullRequest", ConditionSet.builder().require("Closed", "true", true, true).build(), statement.getValues(), this.queryType)) {
					defineMutation("closePullRequest", "input:ClosePullRequestInput!");
					mapInputOutput("Id", parameterRoot, "input/pullRequestId", responseRoot, "pullRequest/id");
				}
			}
		} else if (kind == ScopeType.INFORMATION) {
			if (StringUtils.equalsIgnoreCase(table.getName(), "Repositories")) {
				// Repositories in the information scope map IsArchived true to archiveRepository
				// and false to unarchiveRepository, sending only the Id as repositoryId.
				if (matchesOperation("archiveRepository", ConditionSet.builder().require("IsArchived", "true", false, true).build(), statement.getValues(), this.queryType)) {
					defineMutation("archiveRepository", "input:ArchiveRepositoryInput!");
					mapInputOutput("Id", parameterRoot, "input/repositoryId", responseRoot, "repository/id");
				} else if (matchesOperation("unarchiveRepository", ConditionSet.builder().require("IsArchived", "false", false, true).build(), statement.getValues(), this.queryType)) {
					defineMutation("unarchiveRepository", "input:UnarchiveRepositoryInput!");
					mapInputOutput("Id", parameterRoot, "input/repositoryId", responseRoot, "repository/id");
				}
			}
		}
		// endregion
		return super.buildMutationArgs();
	}
	@Override
	protected QueryEntity buildMutationTail() throws ProcessingException {
		// region RootField
		QueryEntity entity = super.buildMutationTail();
		// Tables in this list only gain a clientMutationId output column.
		if (kind == ScopeType.REPOSITORY && StringUtils.isOneOf(new String[] { "Issues", "IssueComments", "Branches", "Labels" }, table.getName())) {
			entity.add(addArgument(entity, DatabaseMetaData.procedureColumnOut, Types.VARCHAR, null, "clientMutationId", "ClientMutationId"));
		} else if (kind == ScopeType.REPOSITORY && StringUtils.equalsIgnoreCase("PullRequestReviewRequests", table.getName())) {
			// For review requests, setting both a user and a team reviewer is rejected, and union
			// is switched off before existing reviewer ids are looked up.
			requireSingleGroup(new String[] { "RequestedReviewerUserId", "RequestedReviewerTeamId"});
			entity.add(addArgument(entity, DatabaseMetaData.procedureColumnOut, Types.VARCHAR, null, "clientMutationId", "ClientMutationId"));
			entity.add(addArgument(entity, DatabaseMetaData.procedureColumnIn, Types.BOOLEAN, null, "union", "union"));
			parameters.set("union", StringUtils.fromBoolean(false));
			//Resolve the Global ID associated with any name(s) of the requested reviewer user or team
			SelectQuery q = new SelectQuery(null);
			TableRef node = statement.getTable();
			q.setTable(node);
			ParameterList valueList = new ParameterList<>();
			valueList.add(new SpecialElement(node, "RequestedReviewerUserId"));
			valueList.add(new SpecialElement(node, "RequestedReviewerTeamId"));
			q.setColumns(valueList);
			q.setCriteria(new PathQueryItem(new SpecialElement("PullRequestId"), ComparisonOperator.EQUAL, new Literal(LiteralType.STRING,  parameters.get("PullRequestId"))));
			PropertySet[] owners = MetadataHelper.readRecords(new SourceLocation(q), this.connection);
			//Populate the provided targets
			boolean resolved = resolveColumn(entity, owners, "RequestedReviewerUserId", "userIds") | resolveColumn(entity, owners, "RequestedReviewerTeamId", "teamIds");
			if (!resolved) {
				String requestedReviewer = StringUtils.firstNonEmpty(parameters.get("RequestedReviewerUserId"), parameters.get("RequestedReviewerTeamId"));
				throw ErrorFactory.create(StatementErrors.format("[NOT_FOUND] Could not resolve to a node with the global id of '{0}'.", requestedReviewer));
			}
		}
		// endregion
		return entity;
	}
	@Override
	protected void checkInsert() throws ProcessingException {
		// region Verify
		if (this.queryType == QueryType.INSERT && kind == ScopeType.REPOSITORY && StringUtils.equalsIgnoreCase(table.getName(), "PullRequestReviewRequests")) {
			// Applies only to INSERT into PullRequestReviewRequests in repository scope; every
			// other insert goes straight to the base check.
			String pullRequestId = parameters.get("PullRequestId");
			String requestedReviewer = StringUtils.firstNonEmpty(parameters.get("RequestedReviewerUserId"), parameters.get("RequestedReviewerTeamId"));
			// With no result rows, the executor's first error is rethrown when its message
			// mentions "Bot node"; otherwise a generic request failure naming the reviewer and
			// pull request is thrown.
			if (this.results.isEmpty()) {
				ArrayList listErrors = this.executor.getErrors();
				if (listErrors != null) {
					ProcessingException ex = (ProcessingException) listErrors.get(0);
					if (ex.getMessage().contains("Bot node")) {
						throw ex;
					}
				}
				throw StatementErrors.operationError("Failed to request a reviewer for the specified pull request. Check INSERT values and ensure the requested reviewer '{0}' has sufficient access to review the pull request '{1}'.", requestedReviewer, pullRequestId);
			} else {
				// Verify that the correct reviewer got inserted
				if (!StringUtils.equalsIgnoreCase(this.results.get(0).getValue("requestedReviewer"), requestedReviewer)) {
					throw StatementErrors.operationError("Failed to request a reviewer for the specified pull request. Check INSERT values and ensure the requested reviewer '{0}' has sufficient access to review the pull request '{1}'.", requestedReviewer, pullRequestId);
				}
			}
		}
		// endregion
		super.checkInsert();
	}
	@Override
	protected ArgumentDescriptor rewriteValue(final Hashtable<String,String> hMapChanges, final int parameterType, final ConfigNode param, final String path) throws ProcessingException {
		String rewritten = path;
		if (this.kind == ScopeType.REPOSITORY) {
			// On insert, a branch Name value gets the refs/heads/ prefix; e.g. "main" is passed on
			// as "refs/heads/main".
			if (this.queryType == QueryType.INSERT && StringUtils.equalsIgnoreCase(param.getTable(), "Branches") && StringUtils.equalsIgnoreCase(param.getColumn(), "Name")) {
				rewritten = "refs/heads/" + rewritten;
			}
		}
		return super.rewriteValue(hMapChanges, parameterType, param, rewritten);
	}
	/**
	 * Counts the identifiers that have a non-empty parameter and throws as soon as a second one is
	 * found; zero or one passes, e.g. both reviewer user and team ids set fails.
	 */
	private void requireSingleGroup(final String[] identifiers) throws ProcessingException {
		int total = 0;
		for (String identifier : identifiers) {
			if (!StringUtils.isEmpty( parameters.get(identifier))) {
				total++;
				if (total > 1) {
					throw StatementErrors.statementError("The following column sets cannot be set in the same statement: [{0}] and [{1}].", identifiers);
				}
			}
		}
	}
	/**
	 * Scans the rows' values in the given column: a value equal to the requested one sets exact,
	 * and every other non-empty value is joined with commas. The parameter is then replaced by
	 * that list, or an empty string if there is none. An input argument is added only when no
	 * exact match was found. E.g. rows "A" and "B" with "B" requested leave the parameter as "A"
	 * and return true.
	 */
	private boolean resolveColumn(final QueryEntity entity, final PropertySet[] owners, final String identifier, final String parameterName) throws ProcessingException {
		String requestedReviewer = parameters.get(identifier);
		StringBuilder globalId = new StringBuilder();
		boolean exact = false;
		for (PropertySet row : owners) {
			String targetNodes  = row.getValue(identifier);
			if (!StringUtils.isEmpty(targetNodes)) {
				if (StringUtils.sameValue(targetNodes, requestedReviewer)) {
					// The requested value itself was found
					exact = true;
				} else {
					if (globalId.length() > 0) { globalId.append(","); }
					globalId.append(targetNodes);
				}
			}
		}
		// Store the other resolved ids for this column
		String resolvedGlobalIds = globalId.toString();
		parameters.set(identifier, resolvedGlobalIds);
		if (!exact) {
			entity.add(this.addArgument(entity, DatabaseMetaData.procedureColumnIn, Types.VARCHAR, "string", parameterName,  identifier));
		}
		return exact;
	}
	/**
	 * Takes the argument name and input type from the entity's first parameter, so the entity must
	 * already hold at least one parameter.
	 */
	private ParameterMetadata addArgument(final QueryEntity entity, final int direction, final int dataType, final String typeName, final String name, final String column) throws ProcessingException {
		ParameterMetadata root = entity.getParameters().get(0);
		String argumentName = root.getProperty("other:argumentName");
		String inputType = root.getProperty("other:inputType");
		return createParameter(entity.getPath(), direction, dataType, typeName, inputType, argumentName, name, column);
	}
	/**
	 * True only when the scope and table have a registered list that contains the operation and
	 * the condition matches the values; an unregistered table gives a null list and false.
	 */
	protected boolean matchesOperation(final String operationType, final ConditionSet condition, final ParameterList<Element> values, final QueryType queryType) throws ProcessingException {
		ArrayList<String> supportedOperations = MutationQueryRewriter.lookup(this.kind, this.table.getName());
		return (supportedOperations != null && supportedOperations.contains(operationType) && condition.matches(values, queryType));
	}
	protected static void register(final ScopeType type, final String name, final String... supportedOperations) {
		MutationQueryRewriter.operationsByType.put((ScopeResolver.schemaNameOf(type) + "|" + name), StringUtils.toList(supportedOperations));
	}
	protected static ArrayList<String> lookup(final ObjectKind type, final String name) {
		return MutationQueryRewriter.operationsByType.get((ScopeResolver.schemaNameOf(type) + "|" + name));
	}
	// endregion;
}
