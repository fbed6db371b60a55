/*
 * Join operator that adds a fallback to the base matching: rows that the base does not match can
 * still match through an equality condition over the master keys. prepareMergeKeys builds that
 * condition from the equality predicates in a ValueMap, ANDing one comparison per matched key. It
 * must succeed before findMatch can match on master keys, because a null condition never matches.
 * collectMatches pads an unmatched left-join row with null.
 */
package ObroRex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class MergeJoinOperator extends BaseJoinOperator {
    private JoinExpression joinCondition;
    private List<CacheKeyArgument> masterKeys;

    MergeJoinOperator(List<CacheKeyArgument> primaryKeys, JoinContext context) {
        super(context);
        this.masterKeys = primaryKeys;
    }

    /**
     * The first call returns the new condition itself; later calls nest to the left, giving ((a
     * AND b) AND c), with both sides kept as child expressions.
     */
    private JoinExpression combineConditions(JoinExpression existing, JoinExpression additional) {
        if (existing == null) {
            return additional;
        }
        AndJoinExpression result = new AndJoinExpression(new BinaryCondition(existing.getCondition(), LogicalOperator.And, additional.getCondition()), null, null, false);
        result.setLeft(existing);
        result.setRight(additional);
        return result;
    }

    private boolean isMasterKeyMatch(ArgumentContext arg) throws Exception {
        // Only a TRUE result counts as a match; any other result, or a condition that was never
        // built, means no match.
        return this.joinCondition != null && this.joinCondition.evaluate(arg).equals(ConditionResult.TRUE);
    }

    // Builds the join condition from the equality joins on the master keys; fails unless every master key is covered
    void prepareMergeKeys(ValueMap values, int offset) throws Exception {
        // Being a set, this counts each master key once, even if several predicates hit it.
        HashSet<CacheKeyArgument> matchedKeys = null;
        boolean built = false;
        try {
            if (values != null) {
                matchedKeys = new HashSet<>();
                JoinExpression expression = null;
                for (JoinKey key : values.keySet()) {
                    JoinGroupList groups = values.get(key);
                    CacheKeyArgument keyColumn = key.getArgument().copy();
                    // The offset shifts the argument's position within the joined row.
                    keyColumn.setPosition(keyColumn.getPosition() + offset);
                    Iterator it = groups.iterator();
                    // Only the first join group of each key is examined.
                    if (it.hasNext()) {
                        for (JoinPredicate join : (JoinGroup) it.next()) {
                            if (join.getOperator() != Operator.EQUAL) {
                                continue;
                            }
                            for (CacheKeyArgument masterKey : this.masterKeys) {
                                CacheKeyArgument target = join.getTarget().getArgument();
                                // A predicate covers a master key when both the column name and
                                // the table name are equal under NameUtil.namesEqual.
                                if (NameUtil.namesEqual(target.getName(), masterKey.getName()) && NameUtil.namesEqual(target.getTable().getName(), masterKey.getTable().getName())) {
                                    matchedKeys.add(masterKey);
                                    CacheKeyArgument targetCopy = target.copy();
                                    // Compares the predicate's target column with the key column
                                    // as shifted by the offset.
                                    Comparison comparison = new Comparison(targetCopy.toColumn(), Operator.EQUAL, keyColumn.toColumn());
                                    ComparisonJoinExpression keyCondition = new ComparisonJoinExpression(comparison, null, null, false);
                                    keyCondition.setLeftArgument(targetCopy);
                                    keyCondition.setRightArgument(keyColumn);
                                    keyCondition.setContext(values.getContext());
                                    expression = combineConditions(expression, keyCondition);
                                }
                            }
                        }
                    }
                }
                this.joinCondition = expression;
            }
            built = true;
        } finally {
            // The condition is cleared if building threw, if values was null, if fewer master keys
            // matched than exist, or if no expression was built. The error is raised only after a
            // normal run, so an exception from the try propagates unchanged. For example, two
            // master keys with only one matched clears the condition and throws.
            if (!built || matchedKeys == null || matchedKeys.size() != this.masterKeys.size() || this.joinCondition == null) {
                this.joinCondition = null;
                if (built)
                    throw new Exception("Master keys cannot be joined by merge join");
            }
        }
    }

    @Override
    protected ArgumentContext findMatch(ArgumentContext left, ArgumentContext right, ArgumentContext match) throws Exception {
        // A match found by the base always wins over the master-key check.
        ArgumentContext target = super.findMatch(left, right, match);
        if (target != null) {
            return target;
        }
        ArgumentContext possibleMatch = combine(left, right);
        if (!isMasterKeyMatch(possibleMatch)) {
            return null;
        }
        // When the master keys match, a LEFT join returns the combination of the left row alone;
        // any other join type returns the right row alone.
        return getJoinType() == JoinType.LEFT ? combine(left, null) : combine(null, right);
    }

    @Override
    public void collectMatches(ArgumentContext row, List<ArgumentContext> matches) throws Exception {
        super.collectMatches(row, matches);
        // A left-join row with no match is still emitted once, combined with null.
        if (matches.size() == 0 && getJoinType() == JoinType.LEFT) {
            matches.add(combine(row, null));
        }
    }
}
