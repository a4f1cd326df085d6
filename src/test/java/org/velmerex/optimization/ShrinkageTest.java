/*
 * Builds 60 repeatable draws of four asset returns, their covariance matrix and a fixed vector of
 * expected returns, then checks two shrinkage solvers against them. The Ledoit-Wolf test backs one
 * shrinkage intensity out of the solver's first off-diagonal entry. It then requires every other
 * off-diagonal entry and the unchanged diagonal to fit that intensity, and compares it with an
 * independent computation of the published formula. The spherical test requires the trace to be
 * kept and the largest variance to move toward the average one. Both tests end by solving for one
 * target return and requiring the weights to sum to 1.
 */
package org.velmerex.optimization;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.velmerex.EfficientFrontier;
import org.velmerex.utilities.Covariance;

/** The shrinkage solvers fed with sample data. */
public class ShrinkageTest {

    /** 60 draws of four returns with a common factor weighted 0, 0.5, 1 and 2. */
    static List<EfficientFrontier.SampleData> samples() {
        // The fixed seed gives the same draws on every run, so the tight tolerances below compare
        // the same numbers each time.
        Normal normal = new Normal(0, 1, new MersenneTwister(7));
        List<EfficientFrontier.SampleData> samples = new ArrayList<EfficientFrontier.SampleData>();
        for (int t = 0; t < 60; t++) {
            EfficientFrontier.SampleData sd = new EfficientFrontier.SampleData();
            sd._points = new double[4];
            // One common draw per period is shared by all four assets, which is what correlates
            // them; asset 0 has weight 0 on it. Asset i's expected variance is (i + 1) plus its
            // weight squared: 1, 2.25, 4 and 8, so asset 3 varies most.
            double common = normal.nextDouble();
            for (int i = 0; i < 4; i++)
                sd._points[i] = Math.sqrt(i + 1) * normal.nextDouble() + (i == 3 ? 2 : i * 0.5) * common;
            samples.add(sd);
        }
        return samples;
    }

    /**
     * Sums each outer product divided by T, so entry (i, j) is the mean of x_i * x_j over the
     * samples, with no mean removed.
     */
    static DoubleMatrix2D sampleCovariance(List<EfficientFrontier.SampleData> samples) {
        DoubleMatrix2D v = new DenseDoubleMatrix2D(4, 4);
        for (EfficientFrontier.SampleData sd : samples)
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++)
                    v.set(i, j, v.get(i, j) + sd._points[i] * sd._points[j] / samples.size());
        return v;
    }

    /**
     * Expected returns rise from 0.05 to 0.08, so any target between them, such as 0.065, is
     * reachable with non-negative weights.
     */
    static DoubleMatrix1D er() {
        return new DenseDoubleMatrix1D(new double[] {0.05, 0.06, 0.07, 0.08});
    }

    /** Ledoit and Wolf (2003): min(1, max(0, (pi - rho) / gamma / T)) for the constant-correlation target. */
    static double publishedIntensity(List<EfficientFrontier.SampleData> samples, DoubleMatrix2D s, double r) {
        // The returns are demeaned per asset before the sums below. Pi adds the asymptotic
        // variances of all 16 sample entries, rho adds the diagonal pi terms plus r/2-weighted
        // theta terms off it, and gamma is the squared distance between target F and S. The ratio
        // is clipped: a raw value of 1.3 gives 1, and a negative one gives 0.
        int t = samples.size();
        double[][] y = new double[t][4];
        for (int i = 0; i < 4; i++) {
            double mean = 0;
            for (EfficientFrontier.SampleData sd : samples)
                mean += sd._points[i] / t;
            for (int k = 0; k < t; k++)
                y[k][i] = samples.get(k)._points[i] - mean;
        }
        double pi = 0, rho = 0, gamma = 0;
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) {
                double piIJ = 0, thetaII = 0, thetaJJ = 0;
                for (double[] yt : y) {
                    double dij = yt[i] * yt[j] - s.get(i, j);
                    piIJ += dij * dij / t;
                    thetaII += (yt[i] * yt[i] - s.get(i, i)) * dij / t;
                    thetaJJ += (yt[j] * yt[j] - s.get(j, j)) * dij / t;
                }
                pi += piIJ;
                // sqrt(s_jj / s_ii) weighs the i and j theta terms so that their sum matches the
                // derivative of r * sqrt(s_ii * s_jj).
                double ratio = Math.sqrt(s.get(j, j) / s.get(i, i));
                rho += i == j ? piIJ : r / 2 * (ratio * thetaII + thetaJJ / ratio);
                // The target keeps the sample variances on the diagonal and uses r * sigma_i *
                // sigma_j off it.
                double f = i == j ? s.get(i, i) : r * Math.sqrt(s.get(i, i) * s.get(j, j));
                gamma += (f - s.get(i, j)) * (f - s.get(i, j));
            }
        return Math.min(1, Math.max(0, (pi - rho) / gamma / t));
    }

    @Test
    public void ledoitWolfKeepsVariancesAndShrinksCovariances() {
        List<EfficientFrontier.SampleData> samples = samples();
        DoubleMatrix2D sample = sampleCovariance(samples);
        LedoitWolfSolver solver = new LedoitWolfSolver(er(), sample.copy(), samples);
        // Four assets have 4 * 3 / 2 = 6 distinct pairs, hence the division by 6 for the average
        // correlation.
        double avgCor = 0;
        for (int i = 0; i < 4; i++)
            for (int j = i + 1; j < 4; j++)
                avgCor += sample.get(i, j) / Math.sqrt(sample.get(i, i) * sample.get(j, j)) / 6;
        // V = (1 - k) S + k F, F the constant-correlation target, with one k in [0, 1]
        double k = Double.NaN;
        for (int i = 0; i < 4; i++) {
            // The target's diagonal equals the sample variances, so any mix of S and F must leave
            // them unchanged.
            assertEquals(sample.get(i, i), solver.V.get(i, i), 1e-12);
            for (int j = 0; j < 4; j++) {
                double target = avgCor * Math.sqrt(sample.get(i, i) * sample.get(j, j));
                // The intensity is taken from the first off-diagonal pair, (0, 1). Each later pair
                // must match that same k, which proves one intensity was used throughout.
                if (i != j && Double.isNaN(k))
                    k = (solver.V.get(i, j) - sample.get(i, j)) / (target - sample.get(i, j));
                if (i != j)
                    assertEquals((1 - k) * sample.get(i, j) + k * target, solver.V.get(i, j), 1e-12);
            }
        }
        assertEquals(publishedIntensity(samples, sample, avgCor), k, 1e-9);
        // The solve uses no extra constraints, so a weight sum of 1 has to come from the solver
        // itself.
        assertEquals(1.0, solver.solveForReturn(0.065, new ArrayList<Constraint>()).zSum(), 1e-9);
    }

    @Test
    public void sphericalShrinkageMovesTowardsTheScaledIdentity() {
        List<EfficientFrontier.SampleData> samples = samples();
        DoubleMatrix2D sample = sampleCovariance(samples);
        SphericalShrinkageSolver solver = new SphericalShrinkageSolver(er(), sample.copy(), samples);
        double trace = 0;
        for (int i = 0; i < 4; i++)
            trace += solver.V.get(i, i);
        // Shrinking toward a multiple of the identity with the average variance as its scale
        // leaves the sum of the variances unchanged.
        assertEquals(sample.get(0, 0) + sample.get(1, 1) + sample.get(2, 2) + sample.get(3, 3), trace, 1e-9);
        assertTrue(Math.abs(solver.V.get(3, 3) - trace / 4) < Math.abs(sample.get(3, 3) - trace / 4));
        // The target is the mean of the solver's own expected returns, which lies inside their
        // range.
        double mid = solver.e_rx.zSum() / 4;
        assertEquals(1.0, solver.solveForReturn(mid, new ArrayList<Constraint>()).zSum(), 1e-9);
    }
}
