/*
 * Checks engine classes with direct calls: the comparison of a null left operand against a time
 * value, quote handling in the tokenizer, backslash escaping in identifier patterns, and the state
 * and errors of a merged result.
 */
package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The SQL engine's parts that SQL through the driver doesn't reach: comparisons, tokens, patterns, merged results. */
class EnginePartsTest {
  @Test
  void nullLeftAgainstATimeIsNoMatch() throws Exception {
    OperatorEvaluator operators = new OperatorEvaluator();
    // Every equality and ordering operator must give false, not throw, when the left side is null.
    for (Operator op : new Operator[] {Operator.EQUAL, Operator.BIGGER, Operator.BIGGER_EQUAL, Operator.SMALLER, Operator.SMALLER_EQUAL})
      assertFalse(operators.evaluate(null, new ValueBuilder(0L), op), op.toString());
  }

  @Test
  void quotedSectionEndsAtTheNextDelimiter() {
    // With quotes enabled, the comma inside the quotes does not split, so the first token is "a,b"
    // with its quote marks kept.
    Tokenizer tokens = new Tokenizer("\"a,b\",c", ",");
    tokens.setQuotesEnabled(true);
    List<String> parts = new ArrayList<String>();
    while (tokens.hasMoreTokens())
      parts.add(tokens.nextToken());
    assertEquals(Arrays.asList("\"a,b\"", "c"), parts);
  }

  @Test
  void escapedBackslashLeavesTheWildcard() {
    // The Java literal is a\\%, so the doubled backslash becomes one literal backslash and the %
    // stays a wildcard, which leaves the name as the text before it.
    ParsedIdentifier p = ParsedIdentifier.parse("a\\\\%", null, true);
    assertEquals(2, p.kind);
    assertEquals("a\\", p.name);
  }

  @Test
  void partialResultWithErrorsStaysPartial() {
    QueryResult first = new QueryResult(CompletionState.Partial);
    Hashtable<ErrorLocation, List<Object>> errors = new Hashtable<ErrorLocation, List<Object>>();
    errors.put(ErrorLocation.Where, new ArrayList<Object>(Arrays.asList("bad")));
    first.setIndex(errors);
    // Merging a partial result with a complete one stays partial and keeps the first result's
    // errors, found under their location.
    MergedResult merged = new MergedResult(first, new QueryResult(CompletionState.Complete), false, false);
    assertEquals(CompletionState.Partial, merged.getState());
    assertEquals(Arrays.asList("bad"), merged.getExceptions().get(ErrorLocation.Where));
  }
}
