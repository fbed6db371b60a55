package ObroRex;

/**
 * The condition of a WHERE, HAVING or ON clause.
 */
public interface WhereClause extends QueryItem {
}
