package ObroRex;

/**
 * Reads what arrives on a channel.
 */
public interface ChannelReader {
}
