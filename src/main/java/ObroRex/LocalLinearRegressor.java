/*
 * Predicts a value at a query point by fitting a local linear model. predict sorts the stored
 * samples by squared distance to the point and keeps at most 100 of them, then at most
 * neighborCount. Each kept sample is weighted by inverse squared distance, and a weighted
 * least-squares fit with an intercept is solved through normal equations and Gauss-Jordan
 * elimination. addSample grows the sample list and can raise neighborCount while there are four
 * samples or fewer. predict needs at least neighborCount samples and reorders the stored list in
 * place.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class LocalLinearRegressor implements Predictor {
    /**
     * Every predict call sorts this list in place, so its order reflects the most recent query.
     */
    private List<TrainingSample> samples = new ArrayList();
    /**
     * The number of rows used in each fit; predict reads exactly this many neighbours.
     */
    private int neighborCount;

    /**
     * Loops over the sample's feature length, so the point must have at least that many
     * coordinates.
     */
    private static double squaredDistance(TrainingSample sample, double[] point) {
        double sum = 0.0d;
        for (int i = 0; i < sample.features.length; i++) {
            double diff = sample.features[i] - point[i];
            sum += diff * diff;
        }
        return sum;
    }

    /**
     * Accumulates the weighted normal equations AᵀWA and AᵀWb. Every feature row already ends with
     * a constant 1 for the intercept, so rows must hold dimensions + 1 values.
     */
    private static double[] solveWeightedLeastSquares(double[][] features, double[] targets, int dimensions, double[] weights) throws Exception {
        int coefficientCount = dimensions + 1;
        double[][] ata = new double[coefficientCount][];
        for (int i = 0; i < coefficientCount; i++) {
            ata[i] = new double[coefficientCount];
        }
        double[] atb = new double[coefficientCount];
        for (int i = 0; i < features.length; i++) {
            double[] feature = features[i];
            double weight = weights[i];
            for (int row = 0; row < coefficientCount; row++) {
                for (int col = 0; col < coefficientCount; col++) {
                    // Each sample adds weight × x[row] × x[col] to every cell, so the matrix stays
                    // symmetric.
                    ata[row][col] = ata[row][col] + ((weight * feature[row]) * feature[col]);
                }
            }
            for (int row = 0; row < coefficientCount; row++) {
                atb[row] = atb[row] + ((weight * feature[row]) * targets[i]);
            }
        }
        // small ridge term keeps the normal matrix invertible
        for (int i = 0; i < dimensions + 1; i++) {
            ata[i][i] = ata[i][i] + 1.0E-8d;
        }
        return solveLinearSystem(ata, atb, coefficientCount);
    }

    // Gauss-Jordan elimination with partial pivoting
    private static double[] solveLinearSystem(double[][] matrix, double[] targets, int size) throws Exception {
        // Works on an augmented size × (size + 1) copy, so the caller's matrix and targets keep
        // their values.
        double[][] augmented = new double[size][];
        for (int i = 0; i < size; i++) {
            augmented[i] = new double[size + 1];
        }
        for (int i = 0; i < size; i++) {
            System.arraycopy(matrix[i], 0, augmented[i], 0, size);
            augmented[i][size] = targets[i];
        }
        for (int pivot = 0; pivot < size; pivot++) {
            // Chooses the row with the largest absolute entry in the pivot column, which limits
            // rounding error.
            int maxRow = pivot;
            for (int row = pivot + 1; row < size; row++) {
                if (Math.abs(augmented[row][pivot]) > Math.abs(augmented[maxRow][pivot])) {
                    maxRow = row;
                }
            }
            double[] temp = augmented[pivot];
            augmented[pivot] = augmented[maxRow];
            augmented[maxRow] = temp;
            double diag = augmented[pivot][pivot];
            // If even the largest remaining pivot is below 1e-12, the system is treated as
            // singular.
            if (Math.abs(diag) < 1.0E-12d) {
                throw ErrorReport.wrap(new OptimizationException("Singular optimization matrix."));
            }
            // Scales the pivot row so its diagonal becomes 1; columns left of the pivot are
            // already zero, so they are skipped.
            for (int col = pivot; col < size + 1; col++) {
                double[] pivotRow = augmented[pivot];
                pivotRow[col] = pivotRow[col] / diag;
            }
            // Clears the pivot column in every other row, above and below. Once all pivots are
            // done, the left block is the identity and the last column holds the solution.
            for (int row = 0; row < size; row++) {
                if (row != pivot) {
                    double factor = augmented[row][pivot];
                    for (int col = pivot; col < size + 1; col++) {
                        double[] currentRow = augmented[row];
                        currentRow[col] = currentRow[col] - (augmented[pivot][col] * factor);
                    }
                }
            }
        }
        double[] solution = new double[size];
        for (int i = 0; i < size; i++) {
            solution[i] = augmented[i][size];
        }
        return solution;
    }

    public LocalLinearRegressor(int neighborCount) {
        this.neighborCount = neighborCount;
    }

    public int addSample(double[] features, double target) {
        this.samples.add(new TrainingSample(features, target));
        // With neighborCount 2, a third sample raises it to 3 and a fourth to 4; from the fifth
        // sample on it stays at 4. A starting value of 4 or more is never changed.
        if (this.samples.size() > this.neighborCount) {
            if (this.samples.size() <= 4) {
                this.neighborCount = this.samples.size();
            }
        }
        return this.samples.size();
    }

    private static double inverseDistanceWeight(double squaredDistance) {
        // The 1e-8 term keeps the weight finite when a sample lies on the query point: distance 0
        // gives 1e8, and distance 1 gives about 1.
        return 1.0d / (squaredDistance + 1.0E-8d);
    }

    @Override
    public double predict(double[] point) throws Exception {
        // For example, with neighborCount 5 and only 3 stored samples, prediction fails.
        if (this.samples.size() < this.neighborCount) {
            throw ErrorReport.wrap(new OptimizationException("Insufficient optimization data."));
        }
        List<TrainingSample> neighborhood = this.samples;
        // This sorts the samples field itself, not a copy.
        neighborhood.sort(new DistanceComparator(point));
        if (neighborhood.size() > 100) {
            // Only the 100 samples nearest the current query are used for it; the stored samples
            // all stay for later queries.
            neighborhood = new ArrayList(neighborhood.subList(0, 100));
        }
        if (neighborhood.size() > this.neighborCount) {
            neighborhood = new ArrayList(neighborhood.subList(0, this.neighborCount));
        }
        int dimensions = point.length;
        // Design matrix rows hold the sample's features followed by a constant 1 column for the
        // intercept.
        double[][] features = new double[this.neighborCount][];
        for (int i = 0; i < this.neighborCount; i++) {
            features[i] = new double[dimensions + 1];
        }
        double[] targets = new double[this.neighborCount];
        double[] weights = new double[this.neighborCount];
        for (int i = 0; i < this.neighborCount; i++) {
            TrainingSample sample = neighborhood.get(i);
            double distance = 0.0d;
            int j = 0;
            while (j < dimensions) {
                double diff = sample.features[j] - point[j];
                distance += diff * diff;
                features[i][j] = sample.features[j];
                j++;
            }
            // The weight uses the squared distance computed in the same pass that copies the
            // features.
            weights[i] = inverseDistanceWeight(distance);
            // After the loop j equals dimensions, so the 1 goes into the intercept column.
            features[i][j] = 1.0d;
            targets[i] = sample.target;
        }
        double[] coefficients = solveWeightedLeastSquares(features, targets, dimensions, weights);
        double prediction = 0.0d;
        int i = 0;
        // In one dimension, coefficients [2, 1] with point [3] give 2 × 3 + 1 = 7.
        while (i < dimensions) {
            prediction += coefficients[i] * point[i];
            i++;
        }
        // After the loop, i equals dimensions, which is the index of the intercept coefficient.
        return prediction + coefficients[i];
    }

    /**
     * Orders samples by squared distance to a fixed point, nearest first; equal distances compare
     * as 0, and because List.sort is stable, tied samples keep their existing order.
     */
    static class DistanceComparator implements Comparator {
        private final double[] point;

        public DistanceComparator(double[] point) {
            this.point = point;
        }

        public int compareByDistance(TrainingSample left, TrainingSample right) {
            double leftDistance = LocalLinearRegressor.squaredDistance(left, this.point);
            double rightDistance = LocalLinearRegressor.squaredDistance(right, this.point);
            if (leftDistance < rightDistance) {
                return -1;
            }
            if (leftDistance > rightDistance) {
                return 1;
            }
            return 0;
        }

        @Override // java.util.Comparator
        public int compare(Object lhs, Object rhs) {
            return compareByDistance((TrainingSample) lhs, (TrainingSample) rhs);
        }
    }
}
