package ObroRex;

/**
 * The request a pipeline is built for; the provider's pipeline does not depend on it.
 */
public interface RequestContext {
}
