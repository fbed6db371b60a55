package ObroRex;

/**
 * A node that is true, false or unknown for a row.
 */
public abstract class Condition extends FilterNode implements WhereClause, QueryFilter {
}
