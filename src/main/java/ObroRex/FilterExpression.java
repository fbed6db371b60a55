/*
 * Each nested filter holds one term of a Projects view filter, exposed through the matching
 * FilterClause interface and written back as text by format. The constructors store the lists they
 * receive without copying, so a caller that changes a list later changes the filter too.
 */
package ObroRex;

/**
 * Base of the predicates: comparisons, AND/OR and NOT.
 */
public abstract class FilterExpression extends Condition {
  /** A bare word of a Projects view filter: items with the text in any visible field. */
  public static class TextFilter extends FilterExpression implements FilterClause.TitleClause {
    private final String text;

    public TextFilter(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }

    @Override
    void format(ExpressionFormatter f, StringBuilder sb) {
      // The text goes out exactly as stored, with no prefix or escaping.
      sb.append(text);
    }
  }

  /** {@code [-]is:state,...} of a Projects view filter. */
  public static class StateFilter extends FilterExpression implements FilterClause.StatusClause {
    private final boolean negated;
    private final java.util.ArrayList<String> states;

    public StateFilter(boolean negated, java.util.ArrayList<String> states) {
      this.negated = negated;
      this.states = states;
    }

    public java.util.ArrayList<String> getValues() {
      return states;
    }

    public boolean isNegated() {
      return negated;
    }

    @Override
    void format(ExpressionFormatter f, StringBuilder sb) {
      // A negated term gets a leading minus: states ["open", "closed"] give is:open,closed, or
      // -is:open,closed when negated; an empty list leaves only the prefix.
      sb.append(negated ? "-is:" : "is:").append(String.join(",", states));
    }
  }

  /** {@code [-]no:field,...} of a Projects view filter. */
  public static class MissingFilter extends FilterExpression implements FilterClause.EmptyFieldClause {
    private final boolean negated;
    private final java.util.ArrayList<String> fields;

    public MissingFilter(boolean negated, java.util.ArrayList<String> fields) {
      this.negated = negated;
      this.fields = fields;
    }

    public java.util.ArrayList<String> getFieldNames() {
      return fields;
    }

    public boolean isNegated() {
      return negated;
    }

    @Override
    void format(ExpressionFormatter f, StringBuilder sb) {
      // Same shape as the is: term: fields ["assignee"], negated, give -no:assignee.
      sb.append(negated ? "-no:" : "no:").append(String.join(",", fields));
    }
  }

  /** {@code [-]field:value,...} of a Projects view filter. */
  public static class FieldFilter extends FilterExpression implements FilterClause.FieldClause {
    private final boolean negated;
    private final String field;
    private final java.util.ArrayList<TokenValue> values;

    public FieldFilter(boolean negated, String field, java.util.ArrayList<TokenValue> values) {
      this.negated = negated;
      this.field = field;
      this.values = values;
    }

    public String getFieldName() {
      return field;
    }

    public boolean isNegated() {
      return negated;
    }

    public java.util.ArrayList<TokenValue> getValues() {
      return values;
    }

    @Override
    void format(ExpressionFormatter f, StringBuilder sb) {
      // Only the number of values is written, not the values themselves: a negated field status
      // with three values gives -status:3 values.
      sb.append(negated ? "-" : "").append(field).append(':').append(values.size()).append(" values");
    }
  }
}
