package ObroRex;

/**
 * The state of an analysis that propagation steps share.
 */
class EvalState {
}
