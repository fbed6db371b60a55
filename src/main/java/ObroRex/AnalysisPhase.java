package ObroRex;

/**
 * The phase a query analysis is in. The constants are PropagationMode instances, so both names
 * give the same object.
 */
class AnalysisPhase {
  /**
   * Compare by identity: each constant is a distinct PropagationMode instance.
   */
  static final PropagationMode ValuePropagation = new PropagationMode();
  static final PropagationMode Optimized = new PropagationMode();
}
