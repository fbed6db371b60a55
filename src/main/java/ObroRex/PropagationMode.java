package ObroRex;

/**
 * The phase of an analysis, under the name value propagation uses.
 */
class PropagationMode extends AnalysisPhase {
}
