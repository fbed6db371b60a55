/*
 * Reads SQL text into statement objects by recursive descent over one SqlTokenizer, one method per
 * grammar level: statement picks the kind by its first keyword, query and select read SELECTs,
 * condition down to predicate read criteria, and expression down to primary read values. The
 * tokenizer's position and the parameters list are the shared state; notCondition marks the
 * position to try one reading and, when that fails, resets both.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Recursive-descent parser of the driver's SQL: SELECT (joins, derived tables, GROUP BY, HAVING,
 * ORDER BY, LIMIT/OFFSET, UNION), INSERT/UPSERT, UPDATE, DELETE, EXEC, and CREATE/DROP/TRUNCATE
 * TABLE. {@code EXISTS (SELECT ...)} is the EXISTS call being true. Parameter markers are numbered
 * from 0 in the order they appear. Errors say where.
 */
public class SqlParser {
  /**
   * Words that end a select item or table without an AS alias, and that primary refuses as column
   * names; matched in any case, on unquoted identifiers only.
   */
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("FROM", "WHERE", "GROUP",
      "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS",
      "OUTER", "ON", "FETCH", "AND", "OR", "NOT", "AS", "SELECT", "INTO", "VALUES", "SET", "WHEN", "THEN",
      "ELSE", "END", "IS", "IN", "LIKE", "BETWEEN", "ASC", "DESC"));

  private final SqlTokenizer t;
  /**
   * Shared by all statements this parser reads, so in a batch the numbering runs on through the
   * whole text.
   */
  private final List<Literal> parameters = new ArrayList<Literal>();

  public SqlParser(String sql) {
    this.t = new SqlTokenizer(sql);
  }

  /** The parameter markers read so far, in order. */
  public List<Literal> getParameters() {
    return parameters;
  }

  /** One statement, optionally ended by ';'. */
  public SqlStatement parseStatement() throws DataException {
    SqlStatement s = statement();
    t.accept(";");
    t.expect(null);
    return s;
  }

  /** The statements of a batch, separated by ';'; a ';' at the end is ignored. */
  public List<SqlStatement> parseStatements() throws DataException {
    List<SqlStatement> list = new ArrayList<SqlStatement>();
    do {
      list.add(statement());
    } while (t.accept(";") && t.peek().kind != Token.Kind.END);
    t.expect(null);
    return list;
  }

  private SqlStatement statement() throws DataException {
    // Only peeked: query and insert consume their own first keyword, and the other branches call
    // next themselves.
    Token k = t.peek();
    if (k.is("SELECT"))
      return query();
    if (k.is("INSERT") || k.is("UPSERT"))
      return insert();
    if (k.is("UPDATE")) {
      t.next();
      TableName table = tableName();
      t.expect("SET");
      ParameterList<Element> values = new ParameterList<Element>();
      do {
        String column = name();
        t.expect("=");
        // Each SET item is a SpecialElement holding the column name and its value, e.g. SET a = a
        // + 1 gives name a with value a + 1.
        values.add(new SpecialElement(column, expression()));
      } while (t.accept(","));
      return new UpdateStatement(table, values, t.accept("WHERE") ? condition() : null);
    }
    if (k.is("DELETE")) {
      t.next();
      t.expect("FROM");
      TableName table = tableName();
      return new DeleteStatement(table, t.accept("WHERE") ? condition() : null);
    }
    if (k.is("EXEC") || k.is("EXECUTE")) {
      t.next();
      TableName procedure = tableName();
      ParameterList<Element> args = new ParameterList<Element>();
      // Arguments are read only when something other than the end or ';' follows the name, so EXEC
      // p alone has an empty list.
      if (t.peek().kind != Token.Kind.END && !t.peek().is(";"))
        arguments(args);
      return new QueryCall(procedure, args);
    }
    if (k.is("{")) {
      t.next();
      t.expect("CALL");
      TableName procedure = tableName();
      ParameterList<Element> args = new ParameterList<Element>();
      // The parentheses are optional and may be empty: {CALL p}, {CALL p()} and {CALL p(1, ?)} are
      // all read.
      if (t.accept("(") && !t.accept(")")) {
        arguments(args);
        t.expect(")");
      }
      t.expect("}");
      return new QueryCall(procedure, args);
    }
    if (k.is("CREATE")) {
      t.next();
      t.expect("TABLE");
      boolean ifNotExists = false;
      if (t.accept("IF")) {
        t.expect("NOT");
        t.expect("EXISTS");
        ifNotExists = true;
      }
      TableName table = tableName();
      t.expect("(");
      ParameterList<ColumnDefinition> columns = new ParameterList<ColumnDefinition>();
      QuotingSqlDialect dialect = new QuotingSqlDialect();
      do {
        ColumnDefinition c;
        try {
          // The dialect reads the clause from this same tokenizer; any other exception is wrapped
          // so the caller gets a DataException with the same message.
          c = dialect.parseColumn(t);
        } catch (DataException e) {
          throw e;
        } catch (Exception e) {
          throw new DataException(e.getMessage(), e);
        }
        // Type code and size come from the text the dialect read: VARCHAR(50) gives VARCHAR and
        // size 50, and no precision gives size 0.
        c.type = SqlHelper.typeCode(c.dataType);
        c.size = c.precision == null ? 0 : Integer.parseInt(c.precision);
        columns.add(c);
      } while (t.accept(","));
      t.expect(")");
      return new CreateTableStatement(table, ifNotExists, columns);
    }
    if (k.is("DROP") || k.is("TRUNCATE")) {
      t.next();
      t.expect("TABLE");
      TableName table = tableName();
      return k.is("DROP") ? new DropTableStatement(table) : new TruncateTableStatement(table);
    }
    throw t.error(k, "SELECT, INSERT, UPDATE, DELETE, EXEC, CREATE, DROP or TRUNCATE");
  }

  private void arguments(ParameterList<Element> args) throws DataException {
    do {
      String name = null;
      Token p = t.peek();
      // A named argument is a marker token with text followed by '='; the mark lets a marker
      // without '=' be read again by expression as an ordinary parameter, which numbers it. A
      // marker taken as a name is not added to parameters.
      if (p.kind == Token.Kind.PARAMETER && p.getText() != null) {
        int[] mark = t.mark();
        t.next();
        if (t.accept("="))
          name = p.getText();
        else
          t.reset(mark);
      }
      args.add(new SpecialElement(name, expression()));
    } while (t.accept(","));
  }

  private InsertStatement insert() throws DataException {
    boolean upsert = t.next().is("UPSERT");
    t.expect("INTO");
    TableName table = tableName();
    // Null, not empty, when no column list is given; values are then unnamed and not counted.
    List<String> columns = null;
    if (t.accept("(")) {
      columns = new ArrayList<String>();
      do
        columns.add(name());
      while (t.accept(","));
      t.expect(")");
    }
    InsertStatement insert = new InsertStatement(table, upsert, columns);
    if (t.peek().is("SELECT")) {
      insert.setQuery(query());
      return insert;
    }
    t.expect("VALUES");
    do {
      t.expect("(");
      ParameterList<Element> row = new ParameterList<Element>();
      do {
        Token at = t.peek();
        // Checked before each value so the error points at the extra one: with (a, b) and VALUES
        // (1, 2, 3), the third read finds two values already and fails at 3.
        if (columns != null && row.size() == columns.size())
          throw t.error(at, "')' (the row has more values than columns)");
        row.add(new SpecialElement(columns == null ? null : columns.get(row.size()), expression()));
      } while (t.accept(","));
      // Too few values is reported at the token after the last value, e.g. (a, b) VALUES (1) fails
      // at ')'.
      if (columns != null && row.size() < columns.size())
        throw t.error(t.peek(), "a value for each of the " + columns.size() + " columns");
      t.expect(")");
      insert.getRows().add(row);
    } while (t.accept(","));
    return insert;
  }

  /** A SELECT with its UNION parts; ORDER BY and LIMIT after the last part apply to the whole. */
  private SelectStatement query() throws DataException {
    SelectStatement head = select();
    // Only a SELECT followed by UNION is wrapped in CompoundSelect; the parts form a chain, each
    // linked to the next by setUnion with its ALL flag.
    if (t.peek().is("UNION"))
      head = new CompoundSelect(head);
    SelectStatement last = head;
    while (t.accept("UNION")) {
      boolean all = t.accept("ALL");
      SelectStatement next = select();
      last.setUnion(next, all);
      last = next;
    }
    // ORDER BY and LIMIT go on head, so in SELECT a FROM x UNION SELECT a FROM y ORDER BY a the
    // CompoundSelect is sorted, not the second part.
    if (t.accept("ORDER")) {
      t.expect("BY");
      do {
        FilterNode e = expression();
        boolean desc = t.accept("DESC");
        if (!desc)
          t.accept("ASC");
        head.getOrderBy().add(new SortItem(e, desc));
      } while (t.accept(","));
    }
    if (t.accept("LIMIT")) {
      Element limit = expression();
      head.setLimit(limit, t.accept("OFFSET") ? expression() : head.getOffset());
    } else if (t.accept("OFFSET")) {
      Element offset = expression();
      if (!t.accept("ROWS"))
        t.accept("ROW");
      Element limit = null;
      if (t.accept("FETCH")) {
        if (!t.accept("NEXT"))
          t.expect("FIRST");
        limit = expression();
        if (!t.accept("ROWS"))
          t.expect("ROW");
        t.expect("ONLY");
      }
      // Without FETCH the limit already on head stays; with no UNION head is the select itself, so
      // SELECT TOP 5 * FROM t OFFSET 10 keeps limit 5 and sets offset 10.
      head.setLimit(limit != null ? limit : head.getLimit(), offset);
    }
    return head;
  }

  private SelectStatement select() throws DataException {
    t.expect("SELECT");
    SelectStatement s = new SelectStatement(null);
    if (t.accept("DISTINCT"))
      s.setDistinct(true);
    else
      t.accept("ALL");
    // TOP reads a primary: a number, a marker or a parenthesised value, so a sum needs parentheses
    // to be taken whole as the limit.
    if (t.accept("TOP"))
      s.setLimit(primary(), null);
    do {
      Element item = expression();
      // An alias follows AS as a string or a name, or stands alone when it is an unreserved
      // identifier: SELECT a b FROM t names a as b, while in SELECT a FROM t the reserved FROM
      // ends the item.
      if (t.accept("AS"))
        item.setAlias(t.peek().kind == Token.Kind.STRING ? t.next().getText() : name());
      else if (t.peek().isIdentifier() && !isReserved(t.peek()))
        item.setAlias(t.next().getText());
      s.getSelectList().add(item);
    } while (t.accept(","));
    if (t.accept("FROM")) {
      do
        s.getTables().add(fromItem());
      while (t.accept(","));
    }
    if (t.accept("WHERE"))
      s.setWhere(condition());
    if (t.accept("GROUP")) {
      t.expect("BY");
      do
        s.getGroupBy().add(expression());
      while (t.accept(","));
    }
    if (t.accept("HAVING"))
      s.setHaving(condition());
    return s;
  }

  private TableReference fromItem() throws DataException {
    TableReference first = tablePrimary();
    while (true) {
      JoinType type;
      // The expect calls inside these conditions require JOIN after INNER or CROSS; their result
      // is tested only so they fit in the expression.
      if (t.accept("JOIN") || (t.accept("INNER") && t.expect("JOIN") != null))
        type = JoinType.INNER;
      else if (t.accept("CROSS") && t.expect("JOIN") != null)
        type = JoinType.CROSS;
      else if (t.peek().is("LEFT") || t.peek().is("RIGHT") || t.peek().is("FULL")) {
        type = JoinType.valueOf(t.next().getText().toUpperCase());
        t.accept("OUTER");
        t.expect("JOIN");
      } else
        return first;
      TableReference next = tablePrimary();
      FilterNode on = null;
      if (type != JoinType.CROSS) {
        t.expect("ON");
        on = condition();
      }
      // Each further table is joined onto first, which is what fromItem returns for the whole
      // chain.
      first.join(next, type, on);
    }
  }

  private TableReference tablePrimary() throws DataException {
    TableReference.Builder b;
    if (t.accept("(")) {
      // A parenthesised FROM item is a derived table: any query, UNION included, read up to its
      // ')'.
      b = TableReference.forQuery(query());
      t.expect(")");
    } else {
      TableName n = tableName();
      b = TableReference.of(n.getCatalog(), n.getSchema(), n.getName());
    }
    if (t.accept("AS") || (t.peek().isIdentifier() && !isReserved(t.peek())))
      b.alias(name());
    return b.build();
  }

  private TableName tableName() throws DataException {
    String[] parts = new String[3];
    int n = 0;
    do {
      if (n == 3)
        throw t.error(t.peek(), "a name of at most three parts");
      parts[n++] = name();
    } while (t.accept("."));
    // Parts fill from the right: orders gives the name only, dbo.orders adds schema dbo, and
    // db.dbo.orders adds catalog db.
    return TableName.builder(n == 3 ? parts[0] : null, n >= 2 ? parts[n - 2] : null, parts[n - 1]).build();
  }

  private String name() throws DataException {
    Token n = t.next();
    if (!n.isIdentifier())
      throw t.error(n, "a name");
    return n.getText();
  }

  private static boolean isReserved(Token k) {
    return k.kind == Token.Kind.IDENTIFIER && RESERVED.contains(k.getText().toUpperCase());
  }

  FilterExpression condition() throws DataException {
    // OR binds loosest and groups left: a OR b AND c is a OR (b AND c), and a OR b OR c is (a OR
    // b) OR c.
    FilterExpression left = andCondition();
    while (t.accept("OR"))
      left = new BinaryCondition(left, LogicalOperator.Or, andCondition());
    return left;
  }

  private FilterExpression andCondition() throws DataException {
    FilterExpression left = notCondition();
    while (t.accept("AND"))
      left = new BinaryCondition(left, LogicalOperator.And, notCondition());
    return left;
  }

  private FilterExpression notCondition() throws DataException {
    if (t.accept("NOT"))
      return new NotCondition(notCondition());
    if (t.peek().is("(")) {
      // A parenthesised condition, unless the parentheses hold a value compared or computed further.
      int[] mark = t.mark();
      int params = parameters.size();
      try {
        t.next();
        FilterExpression inner = condition();
        t.expect(")");
        Token after = t.peek();
        // The parentheses held a condition unless a symbol other than ')', ',' or ';' follows: (a
        // = 1) AND b keeps it, since AND is a word, but (a + 1) > 2 is reset and read by predicate
        // as a comparison of the value a + 1.
        if (after.kind != Token.Kind.SYMBOL || after.is(")") || after.is(",") || after.is(";"))
          return inner;
      } catch (DataException e) {
        // not a condition: read it again as a value
      }
      t.reset(mark);
      // The size was saved with the mark so that markers numbered during the failed try are
      // dropped: in (? + 1) > 2 the ? is number 0 on both readings.
      parameters.subList(params, parameters.size()).clear();
    }
    return predicate();
  }

  private FilterExpression predicate() throws DataException {
    if (t.accept("EXISTS")) {
      t.expect("(");
      ParameterList<FilterNode> args = new ParameterList<FilterNode>();
      args.add(new SubQueryNode(query()));
      t.expect(")");
      return new Comparison(new FunctionCallExpression("EXISTS", args), Operator.IS, new TypedValue(ValueType.BOOLEAN, Boolean.TRUE));
    }
    Element left = expression();
    // A NOT here belongs to LIKE, IN or BETWEEN; op is peeked before them so an error points at
    // the token after NOT.
    boolean not = t.accept("NOT");
    Token op = t.peek();
    FilterExpression result;
    if (t.accept("LIKE")) {
      result = new Comparison(left, Operator.LIKE, expression());
    } else if (t.accept("IN")) {
      t.expect("(");
      Element list;
      if (t.peek().is("SELECT")) {
        list = new SubQueryNode(query());
      } else {
        List<FilterNode> items = new ArrayList<FilterNode>();
        do
          items.add(expression());
        while (t.accept(","));
        list = new ExpressionList(items.toArray(new FilterNode[0]));
      }
      t.expect(")");
      // NOT IN is returned as its own operator, not wrapped in NotCondition; IN (SELECT ...) holds
      // the subquery as its list.
      return new Comparison(left, not ? Operator.NOT_IN : Operator.IN, list);
    } else if (t.accept("BETWEEN")) {
      Element low = expression();
      t.expect("AND");
      // x BETWEEN a AND b becomes x >= a AND x <= b, the second x a clone so the comparisons share
      // no node; this AND is taken by expect, as expression never reads AND.
      result = new BinaryCondition(new Comparison(left, Operator.BIGGER_EQUAL, low), LogicalOperator.And,
          new Comparison((FilterNode) left.clone(), Operator.SMALLER_EQUAL, expression()));
    } else if (not) {
      throw t.error(op, "LIKE, IN or BETWEEN");
    } else if (t.accept("IS")) {
      boolean isNot = t.accept("NOT");
      Token v = t.next();
      Literal value;
      if (v.is("NULL"))
        value = Literal.nullLiteral();
      else if (v.is("TRUE") || v.is("FALSE"))
        value = new TypedValue(ValueType.BOOLEAN, Boolean.valueOf(v.is("TRUE")));
      else
        throw t.error(v, "NULL, TRUE or FALSE");
      // IS [NOT] takes only NULL, TRUE or FALSE; a NOT before IS was already rejected above.
      return new Comparison(left, isNot ? Operator.IS_NOT : Operator.IS, value);
    } else if (op.kind == Token.Kind.SYMBOL && comparison(op.getText()) != null) {
      t.next();
      return new Comparison(left, comparison(op.getText()), expression());
    } else {
      // A value alone is a condition when it is true.
      return new Comparison(left, Operator.IS, new TypedValue(ValueType.BOOLEAN, Boolean.TRUE));
    }
    // Only NOT LIKE and NOT BETWEEN reach here with not set, and are wrapped in NotCondition.
    return not ? new NotCondition(result) : result;
  }

  private static Operator comparison(String symbol) {
    switch (symbol) {
    case "=": return Operator.EQUAL;
    case "<>": case "!=": return Operator.NOT_EQUAL;
    case ">": return Operator.BIGGER;
    case ">=": return Operator.BIGGER_EQUAL;
    case "<": return Operator.SMALLER;
    case "<=": return Operator.SMALLER_EQUAL;
    default: return null;
    }
  }

  Element expression() throws DataException {
    Element left = term();
    // +, - and || share one level and group left: a - b + c is (a - b) + c; operands come from
    // term, so a + b * c is a + (b * c).
    while (t.peek().is("+") || t.peek().is("-") || t.peek().is("||"))
      left = new BinaryExpression(left, t.next().getText(), term());
    return left;
  }

  private Element term() throws DataException {
    Element left = unary();
    while (t.peek().is("*") || t.peek().is("/") || t.peek().is("%"))
      left = new BinaryExpression(left, t.next().getText(), unary());
    return left;
  }

  private Element unary() throws DataException {
    if (t.accept("-")) {
      // A '-' right before a number folds into a negative number literal, -5 giving the text -5;
      // before anything else it is a NEGATE call, so - -5 is NEGATE(-5).
      if (t.peek().kind == Token.Kind.NUMBER)
        return new TypedValue(ValueType.NUMBER, "-" + t.next().getText());
      ParameterList<FilterNode> args = new ParameterList<FilterNode>();
      args.add(unary());
      return new FunctionCallExpression("NEGATE", args);
    }
    if (t.accept("+"))
      return new UnaryExpression(unary());
    return primary();
  }

  private Element primary() throws DataException {
    Token k = t.next();
    switch (k.kind) {
    case NUMBER:
      return new TypedValue(ValueType.NUMBER, k.getText());
    case STRING:
      return new TypedValue(ValueType.STRING, k.getText());
    case PARAMETER:
      // The index is the count of markers read so far, so the first marker is 0; the token's text
      // goes with it.
      Literal p = Literal.parameter(parameters.size(), k.getText());
      parameters.add(p);
      return p;
    case SYMBOL:
      if (k.is("*"))
        return new WildcardItem(null);
      if (k.is("(")) {
        // A parenthesised SELECT is a subquery value; any other parenthesised value is kept
        // wrapped, so its parentheses stay part of the expression.
        Element inner = t.peek().is("SELECT") ? new SubQueryNode(query()) : new WrappedExpression(expression());
        t.expect(")");
        return inner;
      }
      break;
    case IDENTIFIER:
      if (k.is("NULL"))
        return Literal.nullLiteral();
      if (k.is("TRUE") || k.is("FALSE"))
        return new TypedValue(ValueType.BOOLEAN, Boolean.valueOf(k.is("TRUE")));
      if (k.is("CASE"))
        return caseExpression();
      // A reserved word is not a column name here and ends in the 'a value' error; quoted names
      // skip this test.
      if (isReserved(k))
        break;
      // fall through: a name
    case QUOTED:
      if (k.kind == Token.Kind.IDENTIFIER && t.peek().is("("))
        return call(k.getText());
      TableReference qualifier = null;
      String name = k.getText();
      // Each '.' turns the name so far into the qualifier and reads the next: t.c is column c of
      // t, t.* all columns of t; with more parts only the part just before the column is the
      // qualifier.
      while (t.accept(".")) {
        if (t.accept("*"))
          return new WildcardItem(TableReference.builderForTable(name).build());
        qualifier = TableReference.builderForTable(name).build();
        name = name();
      }
      return new ColumnReference(qualifier, name);
    default:
      break;
    }
    throw t.error(k, "a value");
  }

  private Element call(String name) throws DataException {
    t.expect("(");
    ParameterList<FilterNode> args = new ParameterList<FilterNode>();
    FunctionCallExpression call = new FunctionCallExpression(name, args);
    // CAST(x AS type) keeps the type as a string argument, e.g. CAST(a AS DECIMAL(10, 2)) gives a
    // and 'DECIMAL(10, 2)'; CAST(x, y) is also read. CAST returns before OverClause is consulted.
    if (name.equalsIgnoreCase("CAST")) {
      args.add(expression());
      if (t.accept("AS"))
        args.add(new TypedValue(ValueType.STRING, typeText()));
      else {
        t.expect(",");
        args.add(expression());
      }
      t.expect(")");
      return call;
    }
    // DISTINCT right after '(' is an option of the call, as in COUNT(DISTINCT a); an immediate ')'
    // leaves no arguments.
    if (t.accept("DISTINCT"))
      call.getOptions().put("distinct", Boolean.TRUE);
    if (!t.accept(")")) {
      do
        args.add(expression());
      while (t.accept(","));
      t.expect(")");
    }
    // The finished call goes to OverClause.read with this parser and tokenizer, and whatever it
    // returns is the element.
    return OverClause.read(this, t, call);
  }

  private String typeText() throws DataException {
    TypeSpec type = SqlHelper.parseType(t, null);
    // Only the first two type arguments are kept, as precision and scale; a type with none is just
    // its name.
    return SqlHelper.formatType(type.getName(), type.getArguments().length > 0 ? type.getArguments()[0] : null,
        type.getArguments().length > 1 ? type.getArguments()[1] : null);
  }

  /** {@code CASE [x] WHEN a THEN b ... [ELSE c] END}, as a CASE call over conditions and values. */
  private Element caseExpression() throws DataException {
    ParameterList<FilterNode> args = new ParameterList<FilterNode>();
    Element subject = t.peek().is("WHEN") ? null : expression();
    while (t.accept("WHEN")) {
      // Arguments alternate condition and value; in a simple CASE each WHEN value becomes a clone
      // of the subject = value. CASE x WHEN 1 THEN 'a' ELSE 'b' END gives x = 1, 'a', 'b', so an
      // odd count means the last is the ELSE value.
      args.add(subject == null ? condition() : new Comparison((FilterNode) subject.clone(), Operator.EQUAL, expression()));
      t.expect("THEN");
      args.add(expression());
    }
    if (args.isEmpty())
      throw t.error(t.peek(), "WHEN");
    if (t.accept("ELSE"))
      args.add(expression());
    t.expect("END");
    return new FunctionCallExpression("CASE", args);
  }
}
