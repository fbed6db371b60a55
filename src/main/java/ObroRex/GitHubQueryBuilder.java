/*
 * Turns a SQL filter condition into the terms of a GitHub search string. addCondition resets two
 * collections and walks the condition tree with collectTerms. Plain comparisons become FilterTerm
 * entries, range comparisons are merged per qualifier into RangeCondition entries, and anything
 * that cannot be expressed goes to unhandledConditions. buildQueryString later joins the terms
 * with spaces, folds owner and repo into one repo term, and empties both collections it is given.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

public class GitHubQueryBuilder extends AbstractFilterTranslator {
    /**
     * Replaced by every addCondition call, so only the last condition's terms are kept.
     */
    private ArrayList<FilterTerm> terms;
    /**
     * Keyed by qualifier, so a lower and an upper bound on the same qualifier land in one
     * RangeCondition.
     */
    private Hashtable<String, RangeCondition> rangeTerms;

    public GitHubQueryBuilder(ConnectionContext context, ContextConfig config) throws DataException {
        super(context, config);
    }

    @Override
    public void addCondition(SqlCondition condition, boolean negated) throws DataException {
        this.terms = new ArrayList();
        this.rangeTerms = new Hashtable();
        // If any part of the tree cannot be expressed, nothing from it is kept: the partial terms
        // are dropped and the whole condition is recorded once as unhandled.
        if (!this.collectTerms(condition, negated)) {
            this.terms.clear();
            this.rangeTerms.clear();
            if (!this.unhandledConditions.contains(condition)) {
                this.unhandledConditions.add(condition);
            }
        }

    }

    private boolean collectTerms(SqlCondition condition, boolean negated) throws DataException {
        if (condition instanceof BinaryCondition) {
            BinaryCondition binary = (BinaryCondition)condition;
            LogicalOperator logical = binary.getOperator();
            boolean leftHandled = false;
            boolean rightHandled = false;
            // Both sides are visited even when the left one fails, so every unsupported leaf gets
            // recorded.
            if (logical == LogicalOperator.And) {
                leftHandled = this.collectTerms(binary.getLeft(), negated);
                rightHandled = this.collectTerms(binary.getRight(), negated);
            } else if (logical == LogicalOperator.Or) {
                this.unhandledConditions.add(binary.getLeft());
                this.unhandledConditions.add(binary.getRight());
            }

            return rightHandled && leftHandled;
        } else if (condition instanceof NotCondition) {
            // Everything under a NOT is collected with negated set, which flips each comparison's
            // operator before translation.
            return this.collectTerms(((NotCondition)condition).getOperand(), true);
        } else {
            Comparison comparison = (Comparison)condition;
            this.checkComparison(comparison);
            ColumnValue column = new ColumnValue();
            ColumnValue value = new ColumnValue();
            Operator operator = negated ? comparison.getOperator().negate() : comparison.getOperator();

            // The comparison is kept only if it splits into a known column and a value, and that
            // column has a qualifier for this operator.
            boolean supported = ConnectionUtil.splitComparison(comparison, column, value, this.columns, operator, null) && !StringUtil.isNullOrEmpty(this.getQualifier(column.metadata, operator));
            if (supported) {
                String qualifier = this.getQualifier(column.metadata, operator);
                ConfigNode node = column.getColumnNode();
                String text = value.getText();
                // A column with an argument type gets a type code that is neither VARCHAR, DATE
                // nor TIMESTAMP, so its text below is neither quoted nor date-converted.
                int dataType = !StringUtil.isNullOrEmpty(node.getAttribute("other:argumentType")) ? -99 : node.getDataType();
                // IsPrivate = true becomes is:private, and IsFork = true becomes fork:only while
                // false gives fork:false.
                if (StringUtil.equalsIgnoreCase(column.getText(), "IsPrivate")) {
                    qualifier = "is";
                    text = StringUtil.toBoolean(text, false) ? "private" : "public";
                } else if (StringUtil.equalsIgnoreCase(column.getText(), "IsFork")) {
                    qualifier = "fork";
                    text = StringUtil.toBoolean(text, false) ? "only" : "false";
                } else if (StringUtil.equalsIgnoreCase(node.getTableName(), "Issues") && StringUtil.equalsIgnoreCase(qualifier, "state")) {
                    // Issue state values are lowercased, so 'Open' becomes open.
                    text = StringUtil.toLowerCase(text);
                }

                // a string gets quoted; a date or timestamp is converted
                if (dataType != Types.DATE && dataType != Types.TIMESTAMP) {
                    if (dataType == Types.VARCHAR) {
                        // A VARCHAR value abc becomes "abc", which is what the owner/repo merge
                        // later trims.
                        text = "\"" + text + "\"";
                    }
                } else {
                    text = DateUtils.parse(text, false, true).format("yyyy-MM-dd'T'HH:mm:ssZ");
                }

                // A second bound on the same qualifier is added to the existing entry instead of
                // replacing it.
                if (RangeCondition.isRangeOperator(operator)) {
                    RangeCondition range = this.rangeTerms.get(qualifier);
                    if (range == null) {
                        range = new RangeCondition(qualifier, dataType);
                    }

                    range.addBound(text, operator);
                    this.rangeTerms.put(qualifier, range);
                } else {
                    this.terms.add(new FilterTerm(qualifier, text, operator, column.metadata));
                }

                return true;
            } else {
                this.unhandledConditions.add(condition);
                return false;
            }
        }
    }

    protected ArrayList<FilterTerm> getTerms() {
        return this.terms;
    }

    protected Hashtable<String, RangeCondition> getRangeTerms() {
        return this.rangeTerms;
    }

    /**
     * Consumes its inputs: termList and rangeTable are both empty on return, so a second call on
     * the same collections yields an empty string. If several owner or repo terms exist, the last
     * one of each is used.
     */
    protected static String buildQueryString(ArrayList<FilterTerm> termList, Hashtable<String, RangeCondition> rangeTable) {
        StringBuilder builder = new StringBuilder();
        if (termList != null) {
            FilterTerm ownerTerm = null;
            FilterTerm repoTerm = null;

            for(FilterTerm term : termList) {
                if (term.getName().equals("owner")) {
                    ownerTerm = term;
                } else if (term.getName().equals("repo")) {
                    repoTerm = term;
                }
            }

            if (ownerTerm != null) {
                if (repoTerm != null) {
                    if (repoTerm.getOperator() == Operator.NOT_EQUAL) {
                        appendTerm(builder, formatTerm(ownerTerm));
                    }

                    // owner = 'octo' with repo = 'hello' gives repo:"octo/hello". With repo <>
                    // 'hello', the owner term is written first, giving owner:"octo"
                    // -repo:"octo/hello".
                    repoTerm.setValue("\"" + StringUtil.trimChars(ownerTerm.getValue(), "\"") + "/" + StringUtil.trimChars(repoTerm.getValue(), "\"") + "\"");
                    appendTerm(builder, formatTerm(repoTerm));
                    termList.remove(repoTerm);
                } else {
                    appendTerm(builder, formatTerm(ownerTerm));
                }

                termList.remove(ownerTerm);
            }

            // each removal shifts the next term into the same index
            for(int i = 0; i < termList.size(); ++i) {
                FilterTerm term = termList.get(i);
                appendTerm(builder, formatTerm(term));
                termList.remove(term);
                --i;
            }
        }

        // Ranges are written after all plain terms, one per qualifier.
        if (rangeTable != null) {
            for(String key : StringUtil.keys(rangeTable)) {
                appendTerm(builder, formatRange(rangeTable.get(key)));
                rangeTable.remove(key);
            }
        }

        return builder.toString();
    }

    private static void appendTerm(StringBuilder builder, String term) {
        if (builder.length() > 0) {
            builder.append(" ");
        }

        builder.append(term);
    }

    private static String formatTerm(FilterTerm term) {
        String name = term.getName();
        // NOT_EQUAL terms get a leading minus, giving for example -label:"bug".
        String prefix = term.getOperator() == Operator.NOT_EQUAL ? "-" : "";
        String value = term.getValue();
        return prefix + name + ":" + value;
    }

    private static String formatRange(RangeCondition range) {
        // Both bounds give name:lower..upper, and only a lower bound gives name:>=lower. Otherwise
        // the upper bound is written as name:<=upper.
        if (!StringUtil.isNullOrEmpty(range.getLower()) && !StringUtil.isNullOrEmpty(range.getUpper())) {
            return range.getName() + ":" + range.getLower() + ".." + range.getUpper();
        }

        if (!StringUtil.isNullOrEmpty(range.getLower())) {
            return range.getName() + ":>=" + range.getLower();
        }

        return range.getName() + ":<=" + range.getUpper();
    }
}
