/*
 * Builds the SQL for a dialect with double-quoted identifiers and generates and parses column DDL.
 * quote() only escapes a name, and quoteOptions.format is then applied to the escaped name
 * wherever columns are written. formatColumn is shared by column definitions and ALTER COLUMN
 * clauses. parseColumn reads a name, a type with up to two arguments, and optional PRIMARY KEY and
 * NOT NULL markers.
 */
package ObroRex;

public class QuotingSqlDialect extends SqlDialect {
		// region Fields
		private static final QuoteOptions quoteOptions = new QuoteOptions("\"%s\"", "@{0}", true, false, true, true, false);
		// endregion
		// region SqlGenerator
		/**
		 * Escapes the closing quote character by doubling it.
		 * 
		 */
		@Override
		public String quote(final String value, final String leftToken, final String rightToken) {
			// Nothing to escape
			if (StringUtils.isEmpty(value)) {
				return value;
			}
			// An empty token on either side disables escaping entirely; a null token on either
			// side makes both sides fall back to the double quote.
			if ((leftToken != null && 0 == leftToken.length()) || (rightToken != null && 0 == rightToken.length())) {
				// Empty quote tokens: return the value as-is
				return value;
			}
			String left = leftToken;
			String right = rightToken;
			if (null == leftToken || null == rightToken) {
				left = "\"";
				right = "\"";
			}
			@SuppressWarnings("unused")
			char lChar = left.charAt(0);
			// Only the first character of the closing token is doubled; e.g. with the default
			// tokens a"b becomes a""b.
			char rChar = right.charAt(0);
			// Walk the string and escape characters
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < value.length(); ++i) {
				char ch = value.charAt(i);
				if (ch == rChar)
					result.append(ch);
				result.append(ch);
			}
			return result.toString();
		}
		// endregion
		// region DdlGenerator
		@Override
		public String alterColumnClause(final TableChange change) throws Exception {
			// The change must be a ColumnChange; only ALTER_COLUMN produces text, and only from
			// its first column, while every other action yields null.
			ColumnChange columnChange = (ColumnChange) change;
			if (AlterAction.ALTER_COLUMN == columnChange.getAction()) {
				StringBuilder clause = new StringBuilder();
				ColumnContext columnContext = new ColumnContext();
				columnContext.action = AlterAction.ALTER_COLUMN;
				clause.append(" ALTER COLUMN");
				clause.append(formatColumn(columnChange.getColumns().get(0), columnContext));
				return clause.toString();
			}
			return null;
		}
		@Override
		public String columnDefinition(final ColumnDefinition column) throws Exception {
			return formatColumn(column, null);
		}
		private String formatColumn(ColumnDefinition column, ColumnContext columnContext) throws Exception {
			String[] tokens = quoteOptions.getQuoteTokens();
			StringBuilder text = new StringBuilder();
			text.append(" ").append(quoteOptions.format(quote(column.name, tokens[0], tokens[1])));
			// The context only adds SET DATA TYPE for alters, giving " ALTER COLUMN <name> SET
			// DATA TYPE <type>", whereas a plain definition is " <name> <type>".
			text.append(((columnContext != null) && (columnContext.action == AlterAction.ALTER_COLUMN)) ? " SET DATA TYPE" : "");
			text.append(" ").append(SqlHelper.formatType(column.dataType, column.precision, column.scale));
			// A primary key column is written as NOT NULL even when it is marked nullable.
			if (!(column.nullable) || column.primaryKey) {
				text.append(" NOT NULL");
			}
			if (!(column.extra.equals(""))) {
				text.append(" ").append(column.extra);
			}
			if (!StringUtils.isEmpty(column.defaultValue)) {
				text.append(" DEFAULT ").append(column.defaultValue);
			}
			return text.toString();
		}
		@Override
		public ColumnDefinition parseColumn(final SqlTokenizer tokenizer) throws Exception {
			Token name = tokenizer.next();
			ColumnDefinition column = new ColumnDefinition();
			column.name = identifierName(name);
			TypeSpec typeDef = SqlHelper.parseType(tokenizer, null);
			column.dataType = typeDef.getName();
			// The first type argument becomes the precision and the second the scale; any further
			// arguments are ignored.
			if (typeDef.getArguments().length >= 1) {
				column.precision = typeDef.getArguments()[0];
			}
			if (typeDef.getArguments().length >= 2) {
				column.scale = typeDef.getArguments()[1];
			}
			// Checked in this order only, so NOT NULL placed before PRIMARY KEY leaves the PRIMARY
			// KEY tokens unread.
			if (tokenizer.peek().is("PRIMARY")) { //PRIMARY KEY
				tokenizer.next();
				tokenizer.expect("KEY");
				column.primaryKey = true;
			}
			//NOT NULL
			if (tokenizer.peek().is("NOT")) {
				tokenizer.next();
				tokenizer.expect("NULL");
				column.nullable = false;
			}
			return column;
		}
		@Override
		public String primaryKeyClause(final ParameterList<ColumnDefinition> columns) throws Exception {
			String[] tokens = quoteOptions.getQuoteTokens();
			StringBuilder result = new StringBuilder();
			// Lists the quoted primary key columns in declaration order, e.g. PRIMARY KEY(a, b);
			// if no column is marked, the base clause is used.
			for (ColumnDefinition column : columns) {
				if (column.primaryKey) {
					if (result.length() > 0) { result.append(", "); }
					result.append(quoteOptions.format(quote(column.name, tokens[0], tokens[1])));
				}
			}
			if (result.length() > 0) {
				result.insert(0, "PRIMARY KEY(");
				result.append(")");
				return result.toString();
			}
			return super.primaryKeyClause(columns);
		}
		@Override
		public String checkExpression(final Expression expression) throws Exception {
			// Only calls to NEGATE are formatted here, using this dialect's quote options; every
			// other expression goes to the base check.
			if (expression instanceof FunctionCall) {
				FunctionCall function = (FunctionCall) expression;
				if (StringUtils.equalsIgnoreCase(function.getName(), "NEGATE")) {
					ExpressionFormatter generator = ExpressionFormatter.create(this);
					generator.setQuoteOptions(quoteOptions);
					return SqlHelper.formatFunction(function, generator);
				}
			}
			return super.checkExpression(expression);
		}
		// endregion
		class ColumnContext {
			/**
			 * Set to ALTER_COLUMN by alterColumnClause to make formatColumn emit SET DATA TYPE.
			 */
			public AlterAction action;
		}
}
