package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The local fit of samples that lie on a line gives the line's value between them. */
class LocalLinearRegressorTest {
  @Test
  void predictsPointsOnAKnownLine() throws Exception {
    LocalLinearRegressor regressor = new LocalLinearRegressor(3);
    for (int x = 0; x < 6; x++) {
      // Samples lie on y = 2x+1 for x = 0 to 5.
      regressor.addSample(new double[] {x}, 2 * x + 1);
    }
    // 2*2.5+1 = 6 between samples; at -5 the line is extrapolated to -9.
    assertEquals(6.0, regressor.predict(new double[] {2.5}), 1e-6);
    assertEquals(-9.0, regressor.predict(new double[] {-5}), 1e-6);
  }

  /** A prediction far from some of more than 100 samples leaves them for later predictions near them. */
  @Test
  void keepsFarSamplesAfterAPredictionElsewhere() throws Exception {
    LocalLinearRegressor regressor = new LocalLinearRegressor(3);
    for (int x = 0; x <= 100; x++) {
      regressor.addSample(new double[] {x}, x * x);
    }
    // 100*100 = 10000. The later prediction at 0 needs the samples near 0 to remain after this
    // one.
    assertEquals(10000.0, regressor.predict(new double[] {100}), 1e-3);
    assertEquals(0.0, regressor.predict(new double[] {0}), 1e-3);
  }
}
