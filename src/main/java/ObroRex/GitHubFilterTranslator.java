/*
 * Rewrites filter values for particular GitHub schema tables and columns before passing them to
 * the base translator. Branch names gain a refs/heads/ prefix, some booleans become enum words or
 * are inverted, commit-date comparisons become range conditions, organization logins are bound
 * once per organization entry, and other columns may receive a depth property. Each rule applies
 * only when schema kind, table and column all match, and the first matching branch of the else-if
 * chain wins. Commit-date ranges are kept in a table that lasts across calls, so bounds given in
 * separate comparisons can meet in one RangeCondition.
 */
package ObroRex;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class GitHubFilterTranslator extends AbstractFilterTranslator {

	/**
	 * Range conditions built so far, keyed by what buildParameterName returns for the column and
	 * operator; entries stay for the translator's lifetime.
	 */
	private final Hashtable<String, RangeCondition> pendingComparisons = new Hashtable<String, RangeCondition>();

	public GitHubFilterTranslator(ConnectionContext currentConnection, ContextConfig columns) throws DataException {
		super(currentConnection, columns);
	}

	@Override
	public void applyFilter(Comparison comparison, ColumnValue leftValue, ColumnValue rightValue, Operator comparisonOp) throws DataException {
		RuntimeColumn metadata = leftValue.getColumn();

		if (isFilterMatch(ObjectKind.INFORMATION, "RepositoryBranches", "Name", metadata) || isFilterMatch(ObjectKind.REPOSITORY, "Branches", "Name", metadata)) {
			if (!StringUtil.isNullOrEmpty(rightValue.getValue())) {
				// A null or empty value passes through unchanged; otherwise main becomes
				// refs/heads/main.
				rightValue.value = "refs/heads/" + rightValue.getValue();
			}
			super.applyFilter(comparison, leftValue, rightValue, comparisonOp);
		} else if (isFilterMatch(ObjectKind.REPOSITORY, "Commits", "CommittedDate", metadata)) {
			// an equality on the commit date becomes a closed range
			if (comparisonOp == Operator.EQUAL) {
				// Each recursive call re-enters this branch with its own operator, so one equality
				// records both a >= and a <= bound.
				applyFilter(new Comparison(comparison.getLeft(), Operator.BIGGER_EQUAL, comparison.getRight()), leftValue, rightValue, Operator.BIGGER_EQUAL);
				applyFilter(new Comparison(comparison.getLeft(), Operator.SMALLER_EQUAL, comparison.getRight()), leftValue, rightValue, Operator.SMALLER_EQUAL);
			} else if (RangeCondition.isRangeOperator(comparisonOp)) {
				String rangeId = buildParameterName(metadata, comparisonOp);
				
				// An existing RangeCondition is reused, so a new bound merges with one already
				// recorded under the same key.
				RangeCondition range = this.pendingComparisons.get(rangeId);
				if (range == null)
					range = new RangeCondition(leftValue.getValue(), Types.TIMESTAMP, leftValue.metadata);
				
				range.update(rightValue.getValue(), comparisonOp);
				this.pendingComparisons.put(rangeId, range);
				
				// Each call adds at most one condition: a lower bound, sent with the strict BIGGER
				// operator, takes precedence, and an upper bound is sent with SMALLER only when
				// there is no lower bound.
				if (range.getLowerBound() != null) {
					addCondition(comparison, range.getColumnValue(), Operator.BIGGER, range.getLowerBound(), null);
				} else if (range.getUpperBound() != null) {
					addCondition(comparison, range.getColumnValue(), Operator.SMALLER, range.getUpperBound(), null);
				}
			}
		} else if (isFilterMatch(ObjectKind.INFORMATION, "RepositoriesNonSearch", "IsPrivate", metadata) || isFilterMatch(ObjectKind.REPOSITORY, "Forks", "IsPrivate", metadata)) {
			// A value that parses as true maps to PRIVATE; anything else, with false as the parse
			// fallback, maps to PUBLIC.
			rightValue.value = StringUtil.parseBoolean(rightValue.getValue(), false) ? "PRIVATE" : "PUBLIC";
			super.applyFilter(comparison, leftValue, rightValue, comparisonOp);
		} else if (this.queryBuilder != null && isFilterMatch(ObjectKind.INFORMATION, "Organizations", "Login", metadata)) {
			// Each organization entry gets a parameter bound to its qualified name
			// (namespace:name, or just name when the namespace is empty), pointing at a
			// $column_field placeholder; for column Login and field f the placeholder is $Login_f.
			Vector orgs = this.queryBuilder.getOrganizations().getEntries();
			for (int i = 0; i < orgs.size(); i++) {
				OrganizationEntry entry = (OrganizationEntry) orgs.get(i);
				String comparisonField = buildParameterName(metadata, comparisonOp);
				String comparisonValue = "$" + metadata.getColumnName() + "_" + comparisonField;
				String target = StringUtil.isNullOrEmpty(entry.getNamespace()) ? entry.getName() : entry.getNamespace() + ":" + entry.getName();
				this.queryBuilder.bindParameter(target, comparisonField, comparisonValue);
			}
			super.applyFilter(comparison, leftValue, rightValue, comparisonOp);
		} else if (isFilterMatch(ObjectKind.REPOSITORY, "Environments", "IsPinned", metadata)) {
			// True becomes ONLY; false or an unparsable value becomes NONE.
			rightValue.value = StringUtil.parseBoolean(rightValue.getValue(), false) ? "ONLY" : "NONE";
			super.applyFilter(comparison, leftValue, rightValue, comparisonOp);
		} else if (isFilterMatch(ObjectKind.REPOSITORY, "IssuePullRequests", "ExcludeClosedPullRequests", metadata)) {
			// The value is inverted, so ExcludeClosedPullRequests = true is sent as false and the
			// reverse.
			rightValue.value = StringUtil.formatBoolean(!StringUtil.parseBoolean(rightValue.getValue(), false));
			super.applyFilter(comparison, leftValue, rightValue, comparisonOp);
		} else {
			// A column that matches no rule above still gets an other:depth property when
			// resolveDepth returns one, by replacing leftValue's metadata with the result of
			// RuntimeColumn.withProperties.
			String depth = resolveDepth(metadata);
			if (depth != null) {
				Hashtable values = new Hashtable();
				values.put("other:depth", depth);
				leftValue.metadata = RuntimeColumn.withProperties(metadata, values);
			}
			super.applyFilter(comparison, leftValue, rightValue, comparisonOp);
		}
	}

	/**
	 * Returns 3 for Role on EnterpriseAdmins or OrganizationTeamMembers in the information schema,
	 * 1 for a column with no depth yet whose other:filter matches id or ghsaId, and null
	 * otherwise.
	 */
	protected static String resolveDepth(RuntimeColumn metadata) throws DataException {
		ObjectKind objectKind = GitHubSchemaProvider.typeFromSchemaName(metadata.getSchemaName());
		String tableName = metadata.getTableName();

		if (objectKind == ObjectKind.INFORMATION && StringUtil.contains(new String[] { "EnterpriseAdmins", "OrganizationTeamMembers" }, tableName) && StringUtil.areEqual(metadata.getColumnName(), "Role")) {

			return "3";
		}

		String currentDepth = metadata.getProperty("other:depth");
		String filter = metadata.getProperty("other:filter");
		if (StringUtil.isNullOrEmpty(currentDepth) && (StringUtil.matches(filter, "id", true) || StringUtil.matches(filter, "ghsaId", true))) {
			return "1";
		}

		return null;
	}

	/**
	 * True only when schema kind, table name and column name all agree; names are compared with
	 * StringUtil.areEqual.
	 */
	private boolean isFilterMatch(ObjectKind objectKind, String tableName, String columnName, RuntimeColumn metadata) throws DataException {
		if (GitHubSchemaProvider.typeFromSchemaName(metadata.getSchemaName()) != objectKind) {
			return false;
		}

		if (!StringUtil.areEqual(tableName, metadata.getTableName())) {
			return false;
		}

		if (!StringUtil.areEqual(columnName, metadata.getColumnName())) {
			return false;
		}

		return true;
	}
}
