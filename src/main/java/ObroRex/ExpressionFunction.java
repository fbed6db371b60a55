package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A scalar function the engine evaluates: UPPER, LOWER, CONTAINS, ISNULL and COALESCE (the first
 * value that is not NULL), SPLIT(x, separator, i) (the i-th part from 1; -1 the last), CAST(x AS
 * type), GREATEST, and the JSON functions (JSON_EXTRACT(json, path), JSON_COUNT, JSON_SUM, JSON_MIN
 * and JSON_MAX of the array at the path; paths as {@code $.a.b[0]}). Each argument is read on the
 * current row through {@link #evaluate(int, ArgumentContext, Argument, boolean)} when it is an
 * Argument, else as a value expression; a subclass may take over either.
 */
public class ExpressionFunction extends AbstractExpression implements ExpressionTypes {
  private static final ValueConverter CONVERTER = new ValueConverter();
  private static final OperatorEvaluator OPERATORS = new OperatorEvaluator();
  private final FunctionCallExpression call;
  private final List<Object> operands = new ArrayList<Object>();

  public ExpressionFunction(FunctionCallExpression call, String name, List<ExpressionTypes> args) {
    super(call, name, null);
    this.call = call;
    // Operands keep the order of the arguments; getArgument and compute index them by that order.
    for (ExpressionTypes a : args)
      add(a);
  }

  /** A function of a JSON document and a path: the document is the first argument. */
  public ExpressionFunction(FunctionCallExpression call, ExpressionTypes path, String name, ExpressionArgs document,
      ExpressionState state) {
    super(call, name, document);
    this.call = call;
    // The document must go first and the path second, because compute reads v[0] and v[1] that
    // way. The state is not used.
    add(document);
    add(path);
  }

  private void add(Object argument) {
    operands.add(argument);
    // Argument operands are also registered with the base; value expressions are not.
    if (argument instanceof Argument)
      replaceArgument(null, (Argument) argument);
  }

  /** The call, whose state store keeps what the function reuses from row to row. */
  protected FunctionCallExpression getCall() {
    return call;
  }

  public int getArgumentCount() {
    return operands.size();
  }

  public ExpressionTypes getArgument(int index) {
    return (ExpressionTypes) operands.get(index);
  }

  /** The value of an argument on the row. */
  protected Object evaluate(int index, ArgumentContext row, Argument argument, boolean asObject) throws Exception {
    return argument.evaluate(row);
  }

  @Override
  public Object evaluate(ExpressionState state, ResultCursor cursor) throws Exception {
    return evaluate(state).getValue();
  }

  @Override
  public ExpressionResult evaluate(ExpressionState state) throws Exception {
    return new ExpressionResult(evaluate((ArgumentContext) state).getValue());
  }

  @Override
  protected ValueType buildValueType(SourceData data) throws Exception {
    return createType(getResultType((ExpressionState) data).typeCode);
  }

  @Override
  protected EvalResult evaluateWithType(ArgumentContext row, ValueType valueType) throws Exception {
    Object[] values = new Object[operands.size()];
    for (int i = 0; i < values.length; i++) {
      Object a = operands.get(i);
      // Argument operands go through the overridable hook. The others read the row as an
      // ExpressionState, so such a row must be one.
      values[i] = a instanceof Argument ? evaluate(i, row, (Argument) a, true)
          : ((ExpressionTypes) a).readValue((ExpressionState) row, null);
    }
    return new EvalResult(compute(values));
  }

  /** The value as it is, whatever type the function is bound to. */
  @Override
  protected EvalResult evaluateWithTypeAlt(ArgumentContext row, ValueType valueType) throws Exception {
    // The value type is ignored.
    return evaluateWithType(row, null);
  }

  private Object compute(Object[] v) throws Exception {
    ValueConverter converter = CONVERTER;
    String name = getName().toUpperCase();
    // Names are matched in any case. Every JSON_ name needs at least two operands.
    if (name.startsWith("JSON_"))
      return json(name, v[0], converter.toStringValue(v[1], null));
    switch (name) {
    case "UPPER":
    case "LOWER":
      String s = converter.toStringValue(v[0], null);
      return s == null ? null : name.equals("UPPER") ? s.toUpperCase() : s.toLowerCase();
    case "CONTAINS":
      return OPERATORS.evaluate(v[0], v[1], Operator.CONTAINS);
    case "CAST":
      String type = converter.toStringValue(v[1], "");
      // The part from the first parenthesis on is dropped, so "VARCHAR(20)" converts as VARCHAR.
      return converter.convert(v[0], SqlHelper.typeCode(type.replaceAll("\\(.*", "").trim()));
    case "SPLIT":
      if (v[0] == null)
        return null;
      Tokenizer tokens = new Tokenizer(converter.toStringValue(v[0], ""), converter.toStringValue(v[1], " "));
      List<String> parts = new ArrayList<String>();
      while (tokens.hasMoreTokens())
        parts.add(tokens.nextToken());
      int at = (int) converter.toLong(v[2], 1);
      // With parts [a,b,c], 1 gives a, -1 gives c, and 0 or 4 gives NULL.
      int index = at < 0 ? parts.size() + at : at - 1;
      return index >= 0 && index < parts.size() ? parts.get(index) : null;
    case "GREATEST":
      Object greatest = null;
      // NULLs are skipped; if every operand is NULL the result is NULL. On a tie the earlier
      // operand stays.
      for (Object o : v)
        if (o != null && (greatest == null || GroupingOperator.compare(o, greatest) > 0))
          greatest = o;
      return greatest;
    // ISNULL, COALESCE and every other unlisted name give the first operand that is not NULL.
    default:
      for (Object o : v)
        if (o != null)
          return o;
      return null;
    }
  }

  /** The type of the function's value. */
  @Override
  public ColumnType getResultType(ExpressionState state) throws Exception {
    int type;
    switch (getName().toUpperCase()) {
    case "CONTAINS": type = Types.BOOLEAN; break;
    case "JSON_COUNT": type = Types.INTEGER; break;
    case "JSON_SUM": type = Types.DOUBLE; break;
    // The type is read from the second argument's value, stripped the same way as in compute.
    case "CAST": type = SqlHelper.typeCode(String.valueOf(getArgument(1).readValue(state, null)).replaceAll("\\(.*", "").trim()); break;
    case "ISNULL": case "COALESCE": case "NEGATE": case "GREATEST": type = resolve(state).type; break;
    default: type = Types.VARCHAR; break;
    }
    return ColumnType.of(state.getDialect(), type);
  }

  /** The type of the first argument, or the widest of all for GREATEST, ISNULL and COALESCE. */
  @Override
  public ResolvedType resolve(ExpressionState state) throws Exception {
    ResolvedType type = null;
    for (Object a : operands) {
      ResolvedType next = ((ExpressionTypes) a).resolve(state);
      if (type == null || TypeComparator.isGreater(type.type, next.type))
        type = next;
      // NEGATE takes the type of its first operand only.
      if (getName().equalsIgnoreCase("NEGATE"))
        break;
    }
    // With no operands the type is VARCHAR.
    return type != null ? type : new ResolvedType(Types.VARCHAR, null);
  }

  /** A JSON function of a document (a navigator, or its text) and a path. */
  private static Object json(String name, Object document, String path) throws Exception {
    // NULL for a null document, for text that counts as a null value, or for a null path.
    if (document == null || ValueChecks.isNullValue(String.valueOf(document)) || path == null)
      return null;
    JsonNavigator json = document instanceof JsonNavigator ? (JsonNavigator) document : new JsonNavigator((String) document);
    StringBuilder at = new StringBuilder("/json");
    // "$.a.b[0]" becomes "/json/a/b[1]", with indexes made one-based. An index right after the
    // root becomes "/json/[1]". A leading step without "." or "[" is ignored, so "a.b" reads only
    // /json/b.
    for (String step : path.trim().replaceFirst("^\\$", "").split("(?=\\.)|(?=\\[)")) {
      if (step.startsWith("["))
        at.append(at.length() == 5 ? "/[" : "[").append(Integer.parseInt(step.substring(1, step.length() - 1).trim()) + 1).append(']');
      else if (step.startsWith("."))
        at.append('/').append(step.substring(1));
    }
    // A path that is not found gives NULL.
    if (!json.selectPath(at.toString()))
      return null;
    if (name.equals("JSON_EXTRACT")) {
      String text = json.elementJson();
      // For node type 2 the element's value is returned, and JSON null becomes NULL. For any other
      // node type it is the element's JSON text.
      return json.nodeType() != 2 ? text : text.equals("null") ? null : json.elementValue();
    }
    if (name.equals("JSON_COUNT"))
      return json.size();
    Object result = null;
    for (int i = 0; i < json.size(); i++) {
      com.fasterxml.jackson.databind.JsonNode item = JsonNavigator.JSON.readTree(json.valueAt(i));
      // Numbers are parsed and other scalars are taken as text. Nulls, arrays and objects are
      // skipped.
      Object v = item.isNumber() ? Literal.parseNumber(item.asText()) : item.isValueNode() && !item.isNull() ? item.asText() : null;
      if (v == null)
        continue;
      // An empty array, or one with nothing usable, gives NULL rather than 0.
      if (name.equals("JSON_SUM"))
        result = result == null ? v : QueryEvaluator.arithmetic("+", result, v);
      else if (result == null || GroupingOperator.compare(v, result) * (name.equals("JSON_MIN") ? -1 : 1) > 0)
        result = v;
    }
    return result;
  }
}
