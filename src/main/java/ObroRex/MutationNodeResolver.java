package ObroRex;

/**
 * The resolver of date and time nodes, which resolve as any other node does.
 */
class MutationNodeResolver extends DefaultNodeResolver {
}
