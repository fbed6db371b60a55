package ObroRex;

import java.util.TreeMap;

/**
 * A polynomial in the page size n, such as the points or nodes a query of nested connections
 * costs: {@code new PageSize(c, e)} is c·n^e.
 */
public class PageSize {
  private final TreeMap<Integer, Double> terms = new TreeMap<Integer, Double>();

  public PageSize(int coefficient, int exponent) {
    this((double) coefficient, exponent);
  }

  private PageSize(double coefficient, int exponent) {
    // Zero coefficients are never stored, so an empty map stands for 0.
    if (coefficient != 0) {
      terms.put(exponent, coefficient);
    }
  }

  private PageSize() {
  }

  public PageSize add(PageSize other) {
    PageSize sum = copy();
    // Coefficients of equal exponents add up, so 2n + 3n gives 5n.
    other.terms.forEach((e, c) -> sum.terms.merge(e, c, Double::sum));
    return sum;
  }

  public PageSize multiply(PageSize other) {
    PageSize product = new PageSize();
    // Every pair of terms is multiplied and their exponents added, so (n + 1)·2n gives 2n^2 + 2n.
    terms.forEach((e1, c1) -> other.terms.forEach((e2, c2) -> product.terms.merge(e1 + e2, c1 * c2, Double::sum)));
    return product;
  }

  /** Divided by a single term c·n^e. */
  public PageSize divide(PageSize divisor) {
    // Only the divisor's lowest term is used; an empty divisor throws NoSuchElementException.
    int e = divisor.terms.firstKey();
    double c = divisor.terms.get(e);
    PageSize quotient = new PageSize();
    terms.forEach((e1, c1) -> quotient.terms.put(e1 - e, c1 / c));
    return quotient;
  }

  private PageSize copy() {
    PageSize copy = new PageSize();
    copy.terms.putAll(terms);
    return copy;
  }

  private double valueAt(double n) {
    double sum = 0;
    for (java.util.Map.Entry<Integer, Double> t : terms.entrySet()) {
      sum += t.getValue() * Math.pow(n, t.getKey());
    }
    return sum;
  }

  /** The largest page size from 1 to max at which the value stays at most 1 (at least 1). */
  public int toInt(double max) {
    int n = (int) max;
    // Steps down from max: n^2 divided by 100, with max 20, stops at 10, where the value is
    // exactly 1.
    while (n > 1 && valueAt(n) > 1) {
      n--;
    }
    return Math.max(1, n);
  }
}
