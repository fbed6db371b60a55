/*
 * Turns a tokenized filter query into a list of filter expressions, one per top-level term,
 * reading tokens through one cursor. Each term is an optionally negated word: either free text or
 * a name:values pair. The names IS and NO select state and missing-field filters, and any other
 * name resolves to a column of the view. Values for date, double, timestamp and iteration columns
 * become comparisons or ranges, with keywords such as @today, @current and a days suffix rewritten
 * to concrete values. Other values become wildcard patterns or literal matches. Syntax errors
 * raise a DataException naming the token, the project view and the filter.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;

public class FilterParser {

    /**
     * Names, compared ignoring case, that lookupField retries as a plural column name by adding an
     * "s".
     */
    private static final String[] LabelTypes = { "ASSIGNEE", "LABEL" };

    /**
     * Separators removed from names before the fuzzy column match.
     */
    private static final String[] SpaceReplacements = { " ", "-" };

    /**
     * Quote characters that stripQuotes removes when a value starts and ends with the same one.
     */
    private static final String[] StrDelimiters = { "\"", "'" };

    private final ConnectionContext context;

    private final String projectView;

    private final ContextConfig view;

    private final String filter;

    private final ArrayList<TypedName> tokens;

    /**
     * Index of the next unread token; only nextToken advances it and nothing resets it, so each
     * instance parses its token list once.
     */
    private int current = 0;

    public FilterParser(String projectView, String filter, ArrayList<TypedName> tokens, ContextConfig view,
            ConnectionContext context) {
        this.projectView = projectView;
        this.filter = filter;
        this.tokens = tokens;
        this.view = view;
        this.context = context;
    }

    /**
     * Loops until the cursor passes the last token. Each parseFilter call either consumes at least
     * one STRING token or throws, so the loop always ends.
     */
    public ArrayList<FilterExpression> parseAll() throws DataException {
        ArrayList<FilterExpression> queries = new ArrayList<FilterExpression>();
        while (!atEnd()) {
            queries.add(parseFilter());
        }
        return queries;
    }

    /**
     * Example: NEGATION, STRING "is", COLON, STRING "open" gives a negated StateFilter for "open".
     * A STRING with no following COLON becomes a TextFilter, and the negation flag is not passed
     * to it.
     */
    private FilterExpression parseFilter() throws DataException {
        boolean negated = consume(TokenType.NEGATION);

        String fieldName = expect(TokenType.STRING).getName();

        if (consume(TokenType.COLON)) {
            // IS and NO are matched ignoring case; any other name keeps its original case for the
            // column lookup.
            String condition = StringUtil.toUpperCase(fieldName);
            if (condition.equals("IS")) {
                return parseIs(negated);
            } else if (condition.equals("NO")) {
                return parseNo(negated);
            }
            return parseField(negated, fieldName);
        } else {
            return new FilterExpression.TextFilter(fieldName);
        }
    }

    /**
     * Reads one or more values separated by DELIMITER tokens, for example three STRING tokens with
     * two delimiters give three states. Each value has one surrounding quote pair removed.
     */
    private FilterExpression.StateFilter parseIs(boolean negated) throws DataException {
        ArrayList<String> filterTypes = new ArrayList<String>();
        do {
            String filterState = expect(TokenType.STRING).getName();
            filterState = stripQuotes(filterState);
            filterTypes.add(filterState);
        } while (consume(TokenType.DELIMITER));
        return new FilterExpression.StateFilter(negated, filterTypes);
    }

    /**
     * Each listed field goes through lookupField and is stored under the column's own name, so an
     * alias such as repo becomes the view's column name.
     */
    private FilterExpression.MissingFilter parseNo(boolean negated) throws DataException {
        ArrayList<String> filterFields = new ArrayList<String>();
        do {
            String filterField = expect(TokenType.STRING).getName();
            filterField = stripQuotes(filterField);
            RuntimeColumn column = lookupField(filterField, view);
            filterFields.add(column.getName());
        } while (consume(TokenType.DELIMITER));
        return new FilterExpression.MissingFilter(negated, filterFields);
    }

    private FilterExpression.FieldFilter parseField(boolean negated, String fieldName) throws DataException {
        RuntimeColumn column = lookupField(fieldName, view);
        // A non-empty value of this property marks an iteration field and supplies the current
        // iteration number that resolveValue counts from.
        String iteration = column.getProperty("other:projectiterationfieldcurrentiteration");
        boolean isIterationField = !StringUtil.isNullOrEmpty(iteration);
        int type = column.getDataType();
        boolean isNumericField = (type == Types.DOUBLE) || (type == Types.DATE) || (type == Types.TIMESTAMP) || (isIterationField);
        ArrayList<TokenValue> values = new ArrayList<TokenValue>();
        do {
            TokenValue tokVal;
            if (isNumericField) {
                String op = null;
                // The operator token is optional. With none, op stays null, so the value is
                // resolved as non-quantitative unless it is a days offset.
                if (peekIs(TokenType.OPERATOR)) {
                    op = expect(TokenType.OPERATOR).getName();
                }

                String value = stripQuotes(expect(TokenType.STRING).getName());
                // Three dots are normalised to two so both range spellings split at the same
                // place. Example: "1...5" becomes "1..5", loc is 1, start "1" and end "5".
                String number = StringUtil.replace(value, "...", "..");
                if (number.contains("..")) {
                    // Range "start..end"; a '*' on either side leaves that bound open.
                    int loc = number.indexOf("..");
                    String startVal = null;
                    String endVal = null;
                    if (!number.startsWith("*")) {
                        startVal = resolveValue(column, true, number.substring(0, loc), iteration);
                    }
                    if (!number.endsWith("*")) {
                        endVal = resolveValue(column, true, number.substring(loc + 2), iteration);
                    }
                    tokVal = new TokenValue.KeyValuePair(startVal, endVal);
                } else {
                    // A days offset on UpdatedAt is always read as on-or-before the computed date,
                    // replacing any operator that was given.
                    if (isDaysOffset(column, number)) {
                        op = "<=";
                    }
                    // Values with an operator are resolved as quantitative, which keeps iteration
                    // keywords as bare numbers.
                    String resolvedValue = resolveValue(column, !StringUtil.isNullOrEmpty(op), number, iteration);
                    tokVal = new TokenValue.MutableValue(resolvedValue, op);
                }
            } else {
                // For other columns the operator is put back in front of the value before quotes
                // are stripped, so quotes are removed only if they enclose the operator too.
                String op = "";
                if (peekIs(TokenType.OPERATOR)) {
                    op = expect(TokenType.OPERATOR).getName();
                }
                String value = expect(TokenType.STRING).getName();
                value = op + value;
                value = stripQuotes(value);
                // The '*' wildcard becomes '%', and such values skip the special-value rewrite.
                // Example: "bug*" becomes "bug%".
                if (StringUtil.containsText(value, "*", false)) {
                    value = StringUtil.replace(value, "*", "%");
                    tokVal = new TokenValue.SimpleValue(value);
                } else {
                    String resolvedValue = resolveSpecialValue(column.getName(), value);
                    tokVal = new TokenValue.MutableValue(resolvedValue);
                }
            }
            values.add(tokVal);
        } while (consume(TokenType.DELIMITER));
        return new FilterExpression.FieldFilter(negated, column.getName(), values);
    }

    /**
     * Consumes and returns the next token if it has the wanted type. Otherwise it throws: with a
     * premature-end message when no tokens remain, or a message quoting the unexpected token.
     */
    private TypedName expect(TokenType type) throws DataException {
        TypedName token = null;
        if (peekIs(type)) {
            token = nextToken();
        } else {
            token = peekToken();
            if (token == null) {
                throw GitHubErrorHandler.createError(
                        "Incorrect filter syntax. Filter ended prematurely. Project view: '{0}'. Filter: '{1}'.",
                        projectView, filter);
            }
            throw GitHubErrorHandler.createError(
                    "Incorrect filter syntax near the token '{0}'. Project view: '{1}'. Filter: '{2}'.", token.getName(),
                    projectView, filter);
        }
        return token;
    }

    private boolean consume(TokenType type) {
        if (peekIs(type)) {
            nextToken();
            return true;
        }
        return false;
    }

    /**
     * False at the end of input, so consume and expect never read past the list.
     */
    private boolean peekIs(TokenType type) {
        if (atEnd()) {
            return false;
        }
        TypedName current = peekToken();
        if (current == null) {
            return false;
        }
        return (current.getType() == type);
    }

    /**
     * Only called after peekIs has succeeded, so the cursor moves and previousToken returns the
     * token just consumed.
     */
    private TypedName nextToken() {
        if (!atEnd()) {
            current++;
        }
        return previousToken();
    }

    private TypedName previousToken() {
        return tokens.get(current - 1);
    }

    private boolean atEnd() {
        return (peekToken() == null);
    }

    private TypedName peekToken() {
        if (current >= tokens.size()) {
            return null;
        }
        return tokens.get(current);
    }

    /**
     * Resolution order: the exact column, then the aliases REPO and last-updated, then a fuzzy
     * match ignoring spaces, hyphens and case, then ASSIGNEE or LABEL made plural. With no view,
     * it returns a new column with the given name and null.
     */
    protected static RuntimeColumn lookupField(String name, ContextConfig view) throws DataException {
        if (view != null) {
            try {
                return view.getColumn(name);
            } catch (Exception e) {
                if (StringUtil.equalsIgnoreCase(name, "REPO")) {
                    return view.getColumn("REPOSITORY");
                }
                if (StringUtil.equalsIgnoreCase(name, "last-updated")) {
                    return view.getColumn("UpdatedAt");
                }
                // Compare with separators removed, among columns of the same original length.
                int origLength = name.length();
                name = stripSeparators(name);
                for (RuntimeColumn col : view.getColumns()) {
                    String otherColName = col.getName();
                    int otherLength = otherColName.length();
                    // Original lengths must be equal. "Issue Type" (10) matches a column
                    // "Issue-Type" (10), both stripping to "IssueType", but "IssueType" (9) does
                    // not.
                    if (otherLength == origLength) {
                        String otherName = otherColName;
                        otherName = stripSeparators(otherName);
                        if (otherName.length() == name.length()) {
                            if (StringUtil.equalsIgnoreCase(otherName, name)) {
                                return col;
                            }
                        }
                    }
                }
                // Runs on the separator-stripped name; "label" is retried as "labels".
                if (StringUtil.containsItem(LabelTypes, name, true)) {
                    if (!StringUtil.endsWith(name, "s", true)) {
                        name += "s";
                    }
                    return view.getColumn(name);
                }
            }
        }
        // Reached with no view or when no rule matched. If the fuzzy step ran, the placeholder's
        // name is the separator-stripped one.
        return new RuntimeColumn(name, null);
    }

    private static String stripSeparators(String s) {
        if (!StringUtil.isNullOrEmpty(s)) {
            for (String replacement : SpaceReplacements) {
                s = StringUtil.replace(s, replacement, "");
            }
        }
        return s;
    }

    private String resolveSpecialValue(String fieldName, String value) throws DataException {
        if (StringUtil.equalsIgnoreCase(fieldName, "Reason")) {
            if (StringUtil.equalsIgnoreCase(value, "not planned")) {
                value = "NOT_PLANNED";
            }
        } else if (StringUtil.equalsIgnoreCase(fieldName, "Assignees")) {
            if (StringUtil.equalsIgnoreCase(value, "@me")) {
                value = GitHubApiUtils.getOwnerLogin(context);
            }
        }
        return value;
    }

    private String resolveValue(RuntimeColumn column, boolean isQuantitative, String value, String iteration)
            throws DataException {
        if (StringUtil.isNullOrEmpty(value)) {
            return value;
        }
        // A signed suffix shifts the date or iteration; for example "@today-7" gives an offset of
        // -7.
        int offset = parseOffset(value);
        if (column.getDataType() == Types.DATE) {
            if (StringUtil.startsWith(value, "@today", true)) {
                ValueBuilder builder = ValueBuilder.create();
                builder.addDays(offset);
                value = builder.format("yyyy-MM-dd");
                return value;
            }
        }
        if (isDaysOffset(column, value)) {
            ValueBuilder builder = ValueBuilder.create();
            String unit = "days";
            // Example: "14days" is cut to "14", negated to "-14", and added as days. It is then
            // formatted with the connection's preferred date format. The unit search is on a
            // lower-cased copy, so "14DAYS" works too.
            int pos = StringUtil.toLowerCase(value).indexOf(unit);
            value = value.substring(0, pos);
            value = "-" + value;
            int days = StringUtil.parseInt(value);
            builder.addDays(days);
            String format = context.getSetting(ConnectionSetting.PreferredDateFormats, "");
            value = builder.format(format);
            return value;
        }
        if (!StringUtil.isNullOrEmpty(iteration)) {
            int iterationValue = StringUtil.parseInt(iteration);
            int res = 0;
            boolean containsKeyword = false;
            if (StringUtil.startsWith(value, "@previous", true)) {
                // Example with current iteration 5: "@previous" gives 4, "@current+2" gives 7 and
                // "@next" gives 6. Non-quantitative values become text such as "Iteration 4".
                res = (iterationValue - 1) + offset;
                containsKeyword = true;
            } else if (StringUtil.startsWith(value, "@current", true)) {
                res = iterationValue + offset;
                containsKeyword = true;
            } else if (StringUtil.startsWith(value, "@next", true)) {
                res = (iterationValue + 1) + offset;
                containsKeyword = true;
            }
            if (containsKeyword) {
                value = StringUtil.fromInt(res);
                if (!isQuantitative) {
                    value = "Iteration " + value;
                }
            }
        }
        return value;
    }

    /**
     * True only for UpdatedAt (ignoring case) with a value ending in "days" whose prefix is an
     * integer, such as "30days".
     */
    private boolean isDaysOffset(RuntimeColumn column, String value) {
        return StringUtil.equalsIgnoreCase(column.getName(), "UpdatedAt") && StringUtil.endsWith(value, "days", true)
                && StringUtil.isInteger(value.substring(0, value.length() - "days".length()));
    }

    private static int parseOffset(String timeObj) {
        if (StringUtil.isNullOrEmpty(timeObj)) {
            return 0;
        }
        int pos1 = timeObj.indexOf("+");
        int pos2 = timeObj.indexOf("-");
        if ((pos1 != -1) || (pos2 != -1)) {
            int pos = 0;
            if (pos1 == -1) {
                pos = pos2;
            } else if (pos2 == -1) {
                pos = pos1;
            } else {
                pos = Math.max(pos1, pos2);
            }
            String offset = timeObj.substring(pos + 1);
            try {
                int value = StringUtil.parseInt(offset);
                int factor = (pos2 == -1) ? 1 : -1;
                value = factor * value;
                return value;
            } catch (Exception e1) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Removes one pair of quotes only when the value has at least two characters and starts and
     * ends with the same quote. A value such as 'a" stays as it is.
     */
    private static String stripQuotes(String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            int strLen = value.length();
            if (strLen > 1) {
                for (String delimiter : StrDelimiters) {
                    if (value.startsWith(delimiter) && value.endsWith(delimiter)) {
                        value = value.substring(1);
                        value = value.substring(0, value.length() - 1);
                        break;
                    }
                }
            }
        }
        return value;
    }
}
