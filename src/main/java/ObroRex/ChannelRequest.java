package ObroRex;

/**
 * Common base of the channel requests; it adds nothing to Object.
 */
public class ChannelRequest {
}
