/*
 * Checks beta, Kendall's tau, plain and exponentially weighted covariance, and least squares
 * against small hand-computed inputs. It also checks that an alpha of 0 is rejected.
 */
package org.velmerex.utilities;

import static org.junit.Assert.*;

import cern.colt.list.DoubleArrayList;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import org.junit.Test;

public class StatisticsTest {

    static DoubleArrayList list(double... values) {
        return new DoubleArrayList(values);
    }

    @Test
    public void betaOfTwiceTheMarketIsTwo() {
        // The stock returns are exactly twice the market's, so cov / var = 2.
        assertEquals(2.0, Statistics.beta(list(2, 4, 6, 8, 10), list(1, 2, 3, 4, 5)), 1e-12);
    }

    @Test
    public void kendallsTauCountsPairs() {
        // Of the three pairs, (1,2) and (1,3) are concordant and (2,3) is discordant, so tau = (2
        // - 1) / 3.
        assertEquals(1.0 / 3, Statistics.kendallsTau(list(1, 2, 3), list(1, 3, 2)), 1e-12);
        // All six pairs are discordant, so tau = -6 / 6 = -1.
        assertEquals(-1.0, Statistics.kendallsTau(list(1, 2, 3, 4), list(4, 3, 2, 1)), 1e-12);
    }

    @Test
    public void covariances() {
        // The squared deviations of 1..5 from 3 sum to 10, and 10 / (5 - 1) = 2.5, so the divisor
        // is n - 1.
        assertEquals(2.5, Covariance.covariance(list(1, 2, 3, 4, 5), list(1, 2, 3, 4, 5)), 1e-12);
        // alpha 1 is the ordinary covariance
        assertEquals(2.5, Covariance.exponentialCovariance(1, list(1, 2, 3, 4, 5), list(1, 2, 3, 4, 5)), 1e-12);
        // n = 3, alpha 0.5: (0.25 * 1 + 0.5 * 0 + 1) * 0.5 / 0.75
        assertEquals(1.25 * 0.5 / 0.75, Covariance.exponentialCovariance(0.5, list(1, 2, 3), list(1, 2, 3)), 1e-12);
        // An alpha of 0 must raise IllegalArgumentException; fail() runs only if the call returns
        // normally.
        try {
            Covariance.exponentialCovariance(0, list(1, 2), list(1, 2));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void leastSquaresRecoversTheCoefficients() {
        // With one regressor and no intercept, 4 = 2 * 2 and 2 = 2 * 1 give the coefficient 2.
        assertEquals(2.0, LeastSquares.leastSquares(new DenseDoubleMatrix1D(new double[] {2, 4}), new DenseDoubleMatrix1D(new double[] {1, 2})), 1e-12);
        DenseDoubleMatrix2D x = new DenseDoubleMatrix2D(new double[][] {{1, 0}, {1, 1}, {1, 2}, {1, 3}});
        DenseDoubleMatrix1D y = new DenseDoubleMatrix1D(new double[] {1, 3, 5, 7});
        // The column of ones acts as the intercept, and y = 1 + 2x fits all four rows exactly.
        assertArrayEquals(new double[] {1, 2}, LeastSquares.leastSquares(y, x).toArray(), 1e-12);
    }
}
