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

    /** 60 draws of four independent returns with variances 1, 2, 3 and 4. */
    static List<EfficientFrontier.SampleData> samples() {
        Normal normal = new Normal(0, 1, new MersenneTwister(7));
        List<EfficientFrontier.SampleData> samples = new ArrayList<EfficientFrontier.SampleData>();
        for (int t = 0; t < 60; t++) {
            EfficientFrontier.SampleData sd = new EfficientFrontier.SampleData();
            sd._points = new double[4];
            for (int i = 0; i < 4; i++)
                sd._points[i] = Math.sqrt(i + 1) * normal.nextDouble();
            samples.add(sd);
        }
        return samples;
    }

    static DoubleMatrix2D sampleCovariance(List<EfficientFrontier.SampleData> samples) {
        DoubleMatrix2D v = new DenseDoubleMatrix2D(4, 4);
        for (EfficientFrontier.SampleData sd : samples)
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++)
                    v.set(i, j, v.get(i, j) + sd._points[i] * sd._points[j] / samples.size());
        return v;
    }

    static DoubleMatrix1D er() {
        return new DenseDoubleMatrix1D(new double[] {0.05, 0.06, 0.07, 0.08});
    }

    @Test
    public void ledoitWolfKeepsVariancesAndShrinksCovariances() {
        List<EfficientFrontier.SampleData> samples = samples();
        DoubleMatrix2D sample = sampleCovariance(samples);
        LedoitWolfSolver solver = new LedoitWolfSolver(er(), sample.copy(), samples);
        double avgCor = 0;
        for (int i = 0; i < 4; i++)
            for (int j = i + 1; j < 4; j++)
                avgCor += sample.get(i, j) / Math.sqrt(sample.get(i, i) * sample.get(j, j)) / 6;
        // V = (1 - k) S + k F, F the constant-correlation target, with one k in [0, 1]
        double k = Double.NaN;
        for (int i = 0; i < 4; i++) {
            assertEquals(sample.get(i, i), solver.V.get(i, i), 1e-12);
            for (int j = 0; j < 4; j++) {
                double target = avgCor * Math.sqrt(sample.get(i, i) * sample.get(j, j));
                if (i != j && Double.isNaN(k))
                    k = (solver.V.get(i, j) - sample.get(i, j)) / (target - sample.get(i, j));
                if (i != j)
                    assertEquals((1 - k) * sample.get(i, j) + k * target, solver.V.get(i, j), 1e-12);
            }
        }
        assertTrue(k > 0 && k <= 1);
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
        assertEquals(sample.get(0, 0) + sample.get(1, 1) + sample.get(2, 2) + sample.get(3, 3), trace, 1e-9);
        assertTrue(Math.abs(solver.V.get(3, 3) - trace / 4) < Math.abs(sample.get(3, 3) - trace / 4));
        double mid = solver.e_rx.zSum() / 4;
        assertEquals(1.0, solver.solveForReturn(mid, new ArrayList<Constraint>()).zSum(), 1e-9);
    }
}
