package ObroRex;

/**
 * The state of an analysis, under the name value propagation uses.
 */
class PropagationContext extends EvalState {
}
