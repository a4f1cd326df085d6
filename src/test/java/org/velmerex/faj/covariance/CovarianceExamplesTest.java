/*
 * Checks Stambaugh's estimator on histories of unequal length, where a long series L and a short
 * series S share only S's newest periods. It also runs PetersonGrier's main to test its printed
 * returns and its unsmoothing helper. The expected Stambaugh figures come from inputs built by
 * hand the way the callers build them.
 */
package org.velmerex.faj.covariance;

import static org.junit.Assert.*;

import cern.colt.list.DoubleArrayList;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.velmerex.blacklitterman.BlackLittermanTest;

/** Stambaugh's estimator for histories of unequal length, and PetersonGrier's simulation. */
public class CovarianceExamplesTest {

    @Test
    public void stambaughMovesTheShortSeriesByTheLongSeriesSurprise() {
        // in percent: L over 8 periods, S over its newest 5
        DoubleArrayList[] v = {new DoubleArrayList(new double[] {2, -1, 3, 0, 4, 1, -2, 5}),
            new DoubleArrayList(new double[] {1, 2, -1, 3, 0})};
        // as the callers build them: means and covariances in fractions, S with L over the overlap
        DoubleMatrix1D naiveMeans = new DenseDoubleMatrix1D(new double[] {0.015, 0.01});
        // In percent: L's mean 12 / 8 = 1.5, S's mean 5 / 5 = 1, L's full-history variance 42 / 7
        // = 6, the overlap covariance -7 / 4 = -1.75 and S's variance 10 / 4 = 2.5, then scaled to
        // fractions.
        DoubleMatrix2D naiveCovar = new DenseDoubleMatrix2D(new double[][] {{0.0006, -0.000175}, {-0.000175, 0.00025}});
        DoubleMatrix1D means = new DenseDoubleMatrix1D(2);
        DoubleMatrix2D covar = new DenseDoubleMatrix2D(2, 2);
        // Results are written into the preallocated means and covar.
        Stambaugh.stambaugh(2, v, naiveMeans, naiveCovar, means, covar);
        // B = -0.000175 / 0.0006; L's mean over all 8 periods is 0.001 below its overlap mean
        assertEquals(0.015, means.get(0), 1e-12);
        // S's mean becomes 0.01 + B * (0.015 - 0.016) = 0.01 + 0.000291667 = 0.010291667.
        assertEquals(0.010291667, means.get(1), 1e-9);
        assertEquals(0.0006, covar.get(0, 0), 1e-12);
        assertEquals(0.000230434, covar.get(1, 1), 1e-9);
        assertEquals(-0.000107917, covar.get(0, 1), 1e-9);
        // The result must be exactly symmetric.
        assertEquals(covar.get(0, 1), covar.get(1, 0), 0);
    }

    @Test
    public void stambaughUpdatesEachShortSeriesOfTheSameLength() {
        // S twice: both copies must move as S alone does, and stay perfectly correlated
        DoubleArrayList[] v = {new DoubleArrayList(new double[] {2, -1, 3, 0, 4, 1, -2, 5}),
            new DoubleArrayList(new double[] {1, 2, -1, 3, 0}), new DoubleArrayList(new double[] {1, 2, -1, 3, 0})};
        DoubleMatrix1D naiveMeans = new DenseDoubleMatrix1D(new double[] {0.015, 0.01, 0.01});
        DoubleMatrix2D naiveCovar = new DenseDoubleMatrix2D(new double[][] {{0.0006, -0.000175, -0.000175},
            {-0.000175, 0.00025, 0.00025}, {-0.000175, 0.00025, 0.00025}});
        DoubleMatrix1D means = new DenseDoubleMatrix1D(3);
        DoubleMatrix2D covar = new DenseDoubleMatrix2D(3, 3);
        Stambaugh.stambaugh(3, v, naiveMeans, naiveCovar, means, covar);
        for (int s = 1; s <= 2; s++) {
            assertEquals(0.010291667, means.get(s), 1e-9);
            assertEquals(-0.000107917, covar.get(0, s), 1e-9);
            // Between the two copies the covariance equals S's own variance, which is what perfect
            // correlation requires.
            for (int t = 1; t <= 2; t++)
                assertEquals(0.000230434, covar.get(s, t), 1e-9);
        }
    }

    @Test
    public void petersonGrierScoresThreeEstimates() {
        String out = BlackLittermanTest.output(() -> PetersonGrier.main(new String[0]));
        double low = Double.POSITIVE_INFINITY, high = Double.NEGATIVE_INFINITY;
        // Collects the printed real means, converted to percent, to find their range.
        Matcher mean = Pattern.compile("Real mean\\[\\d\\]=(\\S+)").matcher(out);
        while (mean.find()) {
            low = Math.min(low, 100 * Double.parseDouble(mean.group(1)));
            high = Math.max(high, 100 * Double.parseDouble(mean.group(1)));
        }
        Matcher returns = Pattern.compile("Returns (\\S+)/(\\S+)/(\\S+)").matcher(out);
        assertTrue(out, returns.find());
        // each is a fully invested, long-only mix of the full-history means
        for (int i = 1; i <= 3; i++) {
            double r = Double.parseDouble(returns.group(i));
            // Each return may lie at most 0.001 outside that range.
            assertTrue(returns.group(), r > low - 0.001 && r < high + 0.001);
        }
        DoubleArrayList unsmoothed = PetersonGrier.unsmooth(new DoubleArrayList(new double[] {2, 3, 4.5}));
        // elements() exposes the backing array, which may be longer than the list, so only its
        // first three cells are compared and the size is checked separately.
        assertArrayEquals(new double[] {2, 4, 6}, java.util.Arrays.copyOf(unsmoothed.elements(), 3), 1e-12);
        assertEquals(3, unsmoothed.size());
    }
}
