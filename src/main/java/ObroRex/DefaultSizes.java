package ObroRex;

/**
 * Default key sizes.
 */
public class DefaultSizes extends KeySizes
{
    /**
     * Creates a new instance of the {@code DefaultSizes} class.
     */
    public DefaultSizes() {
        maxKeySize = 256;
        defaultKeySize = 168;
        minKeySize = 128;
    }
}
