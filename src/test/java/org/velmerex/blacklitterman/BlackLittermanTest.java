/*
 * Tests the Black-Litterman examples through their printed output and through direct calls. One
 * helper captures System.out while an example's main runs. Another builds a two-asset case with
 * one relative view whose omega is set by hand. The tests then compare posterior returns, weights,
 * view weights and sensitivities with reference figures, finite differences or closed-form checks.
 */
package org.velmerex.blacklitterman;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The Black-Litterman examples and calculations. */
public class BlackLittermanTest {

    /**
     * Also used by other test classes to read what a main prints.
     */
    public static String output(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            // Restoring in finally keeps System.out intact for later tests even when main throws.
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** The two-asset view of BLActiveManagement: equities underperform bonds by 3%. */
    static BLResults activeManagement(boolean modifyVariance) {
        BlackLitterman bl = new BlackLitterman();
        bl.setModifyVariance(modifyVariance);
        DoubleMatrix2D v = new DenseDoubleMatrix2D(new double[][] {{.0169, .00195}, {.00195, .0025}});
        DoubleMatrix1D p = new DenseDoubleMatrix1D(new double[] {1, -1});
        BLViews views = new BLViews(2);
        // Confidence 0.0 is passed because omega is set directly on the next line.
        BLView view = new BLView("View 1", false, 0.0, p, -0.03);
        // Omega is tau times the view's variance: p'Vp = 0.0169 - 2 * 0.00195 + 0.0025 = 0.0155,
        // so omega = 0.05 * 0.0155 = 0.000775.
        view.setOmega(0.05 * new Algebra().mult(p, new Algebra().mult(v, p)));
        views.add(view);
        return bl.applyBL(new String[] {"Equities", "Fixed Income"}, v,
            new DenseDoubleMatrix1D(new double[] {.0646, .0102}), views, 0.05, 4.9, new DenseDoubleMatrix1D(new double[] {.75, .25}));
    }

    @Test
    public void activeManagementMatchesItsReferenceValues() {
        String out = output(() -> BLActiveManagement.main(new String[0]));
        assertTrue(out.contains("0.064554 0.010238 should be"));
        assertTrue(out.contains("0.023897 0.011697 should be [0.0239 0.0117]"));
        // lambda is the weight change that the view causes: -55.4%
        assertTrue(out.contains("-55.4%"));
        assertTrue(out.contains("Lambda\t\t-.555"));
        assertTrue(out.contains("w[0=1.0]-0.03,"));
        assertFalse(out.contains("--"));
    }

    @Test
    public void lambdaWithoutModifiedVarianceIsTheWeightChange() {
        BLResults r = activeManagement(false);
        // change = unconstrained weights minus base weights, computed on a copy so the result's
        // own vector is not altered.
        DoubleMatrix1D change = r.getUnconstrainedWeights().copy().assign(r.getBaseWeights(), cern.jet.math.PlusMult.minusMult(1));
        assertEquals(change.get(0), r._viewWeights.get(0), 0.01);
        // With P = (1, -1) the view adds its weight to equities and takes it from bonds, so both
        // changes equal it in size with opposite signs.
        assertEquals(-change.get(1), r._viewWeights.get(0), 0.01);
    }

    @Test
    public void krishnanMainsEquilibriumAndRiskMagazineDeltas() {
        KrishnanMains km = new KrishnanMains();
        DoubleMatrix2D v = km.getTestV();
        assertEquals(new Algebra().transpose(v), v);
        DoubleMatrix1D pi = km.reverseOptimize(4.25, 0, v, km.getMarketWeights());
        assertArrayEquals(km.getEquilibriumReturns().toArray(), pi.toArray(), 3e-4);

        // The second delta, 3.38, gives the equilibrium that the adjustment starts from; the first
        // fitted delta must come back as 3.38.
        DoubleMatrix1D piRisk = km.reverseOptimize(3.38, 0, v, km.getMarketWeights());
        DoubleMatrix1D deltas = km.getDelta(piRisk, v, km.getMarketWeights(), km.transpose(km.getReplWeights_Risk()),
            new DenseDoubleMatrix1D(new double[] {.03}), km.transpose(km.getBetas_Risk()));
        assertEquals(3.38, deltas.get(0), 0.005);
        assertEquals(0.11, deltas.get(1), 0.005);
        assertArrayEquals(km.getAdjustedPi_Risk().toArray(), km.getUpdatedPi(piRisk, km.transpose(km.getBetas_Risk()), deltas).toArray(), 2e-4);
    }

    @Test
    public void exampleCovarianceAndReducer() {
        BlackLittermanExample bl = new BlackLittermanExample();
        DoubleMatrix2D v = bl.getTestV();
        assertEquals(20, v.rows());
        assertEquals(0.033489, v.get(0, 0), 1e-9);
        assertEquals(new Algebra().transpose(v), v);
        DoubleMatrix2D reducer = bl.getReducer();
        assertEquals(20, reducer.rows());
        assertEquals(14, reducer.columns());
        // Each of these six rows has exactly two nonzero entries; cardinality counts nonzero
        // cells.
        for (int i : new int[] {2, 5, 8, 11, 16, 19})
            assertEquals(2, reducer.viewRow(i).cardinality());
        assertEquals(1.0, reducer.get(12, 8), 0);
    }

    @Test
    public void fusaiMeucciApplyBL2UsesItsOwnUpdate() {
        FusaiMeucci fm = new FusaiMeucci();
        DoubleMatrix2D v = fm.getTestV();
        DoubleMatrix1D pi = new DenseDoubleMatrix1D(6);
        BLViews views = new BLViews(6);
        DoubleMatrix1D p = new DenseDoubleMatrix1D(6);
        p.set(5, 1);
        BLView view = new BLView("Germany", true, 1, p, 0.02);
        view.setOmega(0.5 * 0.0001);
        views.add(view);
        DoubleMatrix1D w = new DenseDoubleMatrix1D(6);
        BLResults one = fm.applyBL(fm.getAssetNames(), v, pi, views, 0.5, 2.5, w, w);
        // applyBL runs with tau 0.5 and applyBL2 with 1.0; pi is all zero and the view's Q is
        // 0.02, so halfway gives the 0.01 asserted below.
        BLResults two = fm.applyBL2(fm.getAssetNames(), v, pi, views, 1.0, 2.5, w, w);
        // computeEr2 moves P ER c / (1 + c) of the way from P pi to Q: halfway for c = 1
        assertEquals(0.01, two.getEr().get(5), 1e-12);
        assertNotEquals(one.getEr().get(5), two.getEr().get(5), 1e-6);
    }

    @Test
    public void tevSensitivitiesAreTheFiniteDifferences() {
        BlackLitterman bl = new BlackLitterman();
        bl.setModifyVariance(false);
        BLResults r = activeManagement(false);
        // The sensitivity is taken before the bump, because the bump below changes that same view
        // object in place.
        DoubleMatrix1D s = bl.computeTevSensitities(4.9, r);
        double h = 1e-6;
        BLView view = r.getViews().get(0);
        // Raising the view's return by h = 1e-6 and reapplying with the same inputs gives a
        // one-sided difference quotient of the tracking error.
        view.setEr(view.getEr() + h);
        BLResults up = bl.applyBL(r._assets, new DenseDoubleMatrix2D(new double[][] {{.0169, .00195}, {.00195, .0025}}),
            new DenseDoubleMatrix1D(new double[] {.0646, .0102}), r.getViews(), 0.05, 4.9, r.getBaseWeights());
        // Allowed error is 0.1% of the sensitivity's size.
        assertEquals((bl.computeTev(up) - bl.computeTev(r)) / h, s.get(0), 1e-3 * Math.abs(s.get(0)));
    }

    @Test
    public void intervalsWidenWithConfidence() {
        BlackLitterman bl = new BlackLitterman();
        // 0.392 is 1.96 * 0.2, the two-sided 95% normal quantile times the deviation.
        assertEquals(0.392, bl.computeInterval(95, 0.2), 0.001);
        assertTrue(bl.computeInterval(99, 0.2) > bl.computeInterval(95, 0.2));
        assertEquals(1.5, bl.computeDelta(6, 20), 1e-12);
        // A single asset with variance 0.04, mean 0 and value 0.02 gives 0.02 * 0.02 / 0.04 =
        // 0.01.
        assertEquals(0.01, bl.mehalanobisDistance(1, new DenseDoubleMatrix2D(new double[][] {{0.04}}),
            new DenseDoubleMatrix1D(1), new DenseDoubleMatrix1D(new double[] {0.02})), 1e-12);
    }

    @Test
    public void viewCloneIsDeep() {
        BLView view = new BLView("v", true, 0.5, new DenseDoubleMatrix1D(new double[] {1, 0}), 0.05);
        BLView copy = (BLView) view.clone();
        copy.getWeights().set(0, 7);
        assertEquals(1.0, view.getWeights().get(0), 0);
    }

    @Test
    public void budgetConstrainedWeightsSumToOne() {
        DoubleMatrix2D v = new DenseDoubleMatrix2D(new double[][] {{0.04, 0.01, 0}, {0.01, 0.09, 0.02}, {0, 0.02, 0.16}});
        DoubleMatrix1D er = new DenseDoubleMatrix1D(new double[] {0.05, 0.08, 0.12});
        assertEquals(1.0, MeanVariance.budgetConstrainedWeights(2.5, v, er).zSum(), 1e-12);
        DoubleMatrix1D w = MeanVariance.unconstrainedWeights(2.5, v, er);
        // Unconstrained weights must solve delta * V * w = er, so multiplying back by V and 2.5
        // recovers er.
        assertArrayEquals(er.toArray(), new Algebra().mult(v, w).assign(cern.jet.math.Mult.mult(2.5)).toArray(), 1e-12);
    }
}
