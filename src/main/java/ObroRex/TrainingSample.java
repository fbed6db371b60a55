package ObroRex;

/**
 * A known point and the value observed there.
 */
class TrainingSample {
  public final double[] features;
  public final double target;

  public TrainingSample(double[] features, double target) {
    // The array is held as given, not copied.
    this.features = features;
    this.target = target;
  }
}
