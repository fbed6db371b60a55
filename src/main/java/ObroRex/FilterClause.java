package ObroRex;

import java.util.ArrayList;

/**
 * One term of a Projects view filter, as FilterParser reads it (its FilterExpression filter
 * classes implement these clauses).
 */
public interface FilterClause {
  /** A bare word: items with the text in any visible field. */
  interface TitleClause extends FilterClause {
    String getText();
  }

  /** {@code [-]field:value,...}. */
  interface FieldClause extends FilterClause {
    String getFieldName();

    boolean isNegated();

    /**
     * The values are TokenValues, where the other clauses hold plain Strings.
     */
    ArrayList<TokenValue> getValues();
  }

  /** {@code [-]is:state,...}. */
  interface StatusClause extends FilterClause {
    ArrayList<String> getValues();

    boolean isNegated();
  }

  /** {@code [-]no:field,...}. */
  interface EmptyFieldClause extends FilterClause {
    ArrayList<String> getFieldNames();

    /**
     * isNegated is true when the term starts with "-".
     */
    boolean isNegated();
  }
}
