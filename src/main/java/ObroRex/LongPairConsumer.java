/*
 * Callback that takes two long values in one call and returns nothing.
 */
package ObroRex;

public interface LongPairConsumer {
    void accept(long first, long second);
}
