package ObroRex;

/**
 * Common base of the QUIC stream types; it adds nothing to Object.
 */
public class StreamBase {
}
