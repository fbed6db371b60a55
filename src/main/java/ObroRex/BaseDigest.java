package ObroRex;

/** The truncated SHA-512 base under another name; see LongDigest. */
public class BaseDigest extends LongDigest {
}
