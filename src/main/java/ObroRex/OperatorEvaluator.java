/*
 * Evaluates a binary comparison operator between two loosely typed operands. evaluate dispatches
 * each Operator to a private helper. The ordering and equality helpers first classify the operand
 * pair through compareCategory, which refines typeCategory. They then convert both sides through
 * the shared static converter to string, long, double or ValueBuilder before comparing. CONTAINS
 * and LIKE use typeCategory directly and only act on the string category, while IN and IS depend
 * on the shape of the right operand: an Object[] list, null or a Boolean.
 */
package ObroRex;

public class OperatorEvaluator {
    /**
     * One converter instance is shared by every instance of this class.
     */
    private static ValueConverter converter = new ValueConverter();

    /**
     * Each negated operator is the plain inverse of its helper. So NOT_EQUAL with a null right
     * operand is true, because equalsValue returns false for a null right operand in every
     * category.
     */
    public boolean evaluate(Object left, Object right, Operator op) throws Exception {
        switch (op) {
        case EQUAL:
            return equalsValue(left, right);
        case NOT_EQUAL:
            return !equalsValue(left, right);
        case BIGGER:
            return greaterThan(left, right, false);
        case BIGGER_EQUAL:
            return greaterThan(left, right, true);
        case SMALLER:
            return lessThan(left, right, false);
        case SMALLER_EQUAL:
            return lessThan(left, right, true);
        case IN:
            return inList(left, right);
        case NOT_IN:
            return !inList(left, right);
        case CONTAINS:
            return contains(left, right);
        case LIKE:
            return like(left, right);
        case IS:
            return isOperator(left, right);
        case IS_NOT:
            return !isOperator(left, right);
        }
        // Operators without a case evaluate to false.
        return false;
    }

    // 1 = string, 2 = integral or boolean, 3 = floating point, 4 = ValueBuilder
    private static int typeCategory(Object left, Object right) {
        // The checks run in a fixed order and the first hit wins. Boolean outranks ValueBuilder,
        // which outranks floating point, so true against 2.5 is compared as integers, while 3
        // against 2.5 is compared as doubles.
        if (isBoolean(left) || isBoolean(right))
            return 2;
        if (isValueBuilder(left) || isValueBuilder(right))
            return 4;
        if (isFloating(left) || isFloating(right))
            return 3;
        if (isIntegral(left) || isIntegral(right))
            return 2;
        // Category 1 is the fallback for anything not recognized, including two nulls or arbitrary
        // objects, which are then compared as strings (a date only by LIKE and CONTAINS).
        return 1;
    }

    // A date or time against text or another date is compared as a point in time (category 4),
    // the text read as CAST to TIMESTAMP reads it; LIKE and CONTAINS still read a date as text.
    private static int compareCategory(Object left, Object right) {
        int cat = typeCategory(left, right);
        return (cat == 1 && (left instanceof java.util.Date || right instanceof java.util.Date)) ? 4 : cat;
    }

    private static boolean isIntegral(Object value) {
        return (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte);
    }

    private static boolean isFloating(Object value) {
        return (value instanceof Double || value instanceof Float);
    }

    private static boolean isValueBuilder(Object value) {
        return value instanceof ValueBuilder;
    }

    private static boolean isBoolean(Object value) {
        return value instanceof Boolean;
    }

    private static boolean equalsValue(Object left, Object right) throws Exception {
        int cat = compareCategory(left, right);
        if (cat == 1) {
            if (right == null)
                return false;
            // Text equality after conversion, with an empty string as the default for either side.
            return StringUtil.areEqual(converter.toStringValue(left, ""), converter.toStringValue(right, ""));
        }
        if (cat == 2) {
            if (right == null)
                return false;
            // Mixed integer and text operands land here; for 5 against "5" the text side goes
            // through toLong with 0 as the default.
            return (converter.toLong(left, 0L) == converter.toLong(right, 0L));
        }
        if (cat == 3) {
            if (right == null)
                return false;
            // Exact double equality, so 0.1 + 0.2 compared with 0.3 is unequal.
            return (converter.toDouble(left, 0.0D) == converter.toDouble(right, 0.0D));
        }
        if (cat == 4) {
            if (right == null)
                return false;
            // An operand that converts to null is never equal.
            ValueBuilder a = converter.toValueBuilder(left, null);
            ValueBuilder b = converter.toValueBuilder(right, null);
            if (a == null || b == null)
                return false;
            return (a.longValue() == b.longValue());
        }
        return (left == right);
    }

    private static boolean greaterThan(Object left, Object right, boolean asEquals) throws Exception {
        int cat = compareCategory(left, right);
        if (cat == 1) {
            if (right == null)
                return false;
            // Text ordering is lexicographic by String.compareTo, so "10" is smaller than "9" and
            // uppercase letters sort before lowercase.
            String a = converter.toStringValue(left, "");
            String b = converter.toStringValue(right, "");
            if (asEquals)
                return (a.compareTo(b) >= 0);
            return (a.compareTo(b) > 0);
        }
        if (cat == 2) {
            if (right == null)
                return false;
            long a = converter.toLong(left, 0L);
            long b = converter.toLong(right, 0L);
            if (asEquals)
                return a >= b;
            return a > b;
        }
        if (cat == 3) {
            if (right == null)
                return false;
            double a = converter.toDouble(left, 0.0D);
            double b = converter.toDouble(right, 0.0D);
            if (asEquals)
                return a >= b;
            return a > b;
        }
        if (cat == 4) {
            // Unlike the other categories there is no explicit null check on right here; a null
            // right operand goes to toValueBuilder, and a null result gives false.
            ValueBuilder a = converter.toValueBuilder(left, null);
            ValueBuilder b = converter.toValueBuilder(right, null);
            if (a == null || b == null)
                return false;
            long va = a.longValue();
            long vb = b.longValue();
            if (asEquals)
                return va >= vb;
            return va > vb;
        }
        return false;
    }

    /**
     * Mirror of greaterThan with the comparisons reversed. The two are not negations of each
     * other: with a null right operand both return false, so SMALLER and BIGGER_EQUAL can both be
     * false.
     */
    private static boolean lessThan(Object left, Object right, boolean asEquals) throws Exception {
        int cat = compareCategory(left, right);
        if (cat == 1) {
            if (right == null)
                return false;
            String a = converter.toStringValue(left, "");
            String b = converter.toStringValue(right, "");
            if (asEquals)
                return a.compareTo(b) <= 0;
            return a.compareTo(b) < 0;
        }
        if (cat == 2) {
            if (right == null)
                return false;
            long a = converter.toLong(left, 0L);
            long b = converter.toLong(right, 0L);
            if (asEquals)
                return (a <= b);
            return (a < b);
        }
        if (cat == 3) {
            if (right == null)
                return false;
            double a = converter.toDouble(left, 0.0D);
            double b = converter.toDouble(right, 0.0D);
            if (asEquals)
                return a <= b;
            return a < b;
        }
        if (cat == 4) {
            ValueBuilder a = converter.toValueBuilder(left, null);
            ValueBuilder b = converter.toValueBuilder(right, null);
            if (a == null || b == null)
                return false;
            long va = a.longValue();
            long vb = b.longValue();
            if (asEquals)
                return va <= vb;
            return va < vb;
        }
        return false;
    }

    private static boolean contains(Object left, Object right) throws Exception {
        // CONTAINS uses typeCategory, not compareCategory, so a Date is matched against its text
        // form. Any numeric, Boolean or ValueBuilder operand makes the result false; for example,
        // 15 CONTAINS 5 is false.
        int cat = typeCategory(left, right);
        if (cat == 1)
            return converter.toStringValue(left, "").contains(converter.toStringValue(right, ""));
        return false;
    }

    private static boolean like(Object left, Object right) throws Exception {
        int cat = typeCategory(left, right);
        // The right operand is turned into a pattern by StringUtil.toWildcardPattern, and the left
        // text must match that pattern through WildcardMatcher.
        if (cat == 1)
            return WildcardMatcher.matches(converter.toStringValue(left, ""), StringUtil.toWildcardPattern(converter.toStringValue(right, "")));
        return false;
    }

    private static boolean inList(Object left, Object right) throws Exception {
        // Only an Object[] right operand is searched. Any other value, including a Collection,
        // gives false, which makes NOT_IN true.
        if (right instanceof Object[])
            for (Object v : (Object[])right) {
                // Each element is compared under equalsValue's own category rules, so elements of
                // one list may fall into different categories; a null element never matches.
                if (equalsValue(left, v))
                    return true;
            }
        return false;
    }

    private static boolean isOperator(Object left, Object right) throws Exception {
        // IS NULL is true only when both operands are null.
        if (right == null)
            return (left == null);
        // IS TRUE and IS FALSE convert both sides with false as the default. Any other right
        // operand type yields false, which makes IS_NOT true.
        if (right instanceof Boolean)
            return (converter.toBoolean(left, false) == converter.toBoolean(right, false));
        return false;
    }
}
