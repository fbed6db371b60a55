package ObroRex;

/**
 * Predicts a value at a point from what it has learnt.
 */
interface Predictor {
  /**
   * Any exception may come back, so callers must handle a failed prediction.
   */
  double predict(double[] point) throws Exception;
}
