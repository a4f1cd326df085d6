/*
 * The first test fits style weights to the five-factor example and expects about 0.2 for each
 * factor, with standard errors between 0 and 0.01. The second builds a fund whose exact
 * least-squares fit shorts one factor. It checks that rbsa keeps that weight at zero and the
 * weights summing to 1.
 */
package org.velmerex.rbsa;

import static org.junit.Assert.*;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;

import org.junit.Test;
import org.velmerex.utilities.LeastSquares;

public class StyleAnalysisTest {

    @Test
    public void recoversTheExamplesEqualMix() {
        RBSAExample example = new RBSAExample();
        DoubleMatrix2D factors = example.getFactorReturns();
        DoubleMatrix1D returns = example.getReturns(factors);
        DoubleMatrix1D w = ReturnBasedStyleAnalysis.rbsa(returns, factors);
        DoubleMatrix1D errors = ReturnBasedStyleAnalysis.computeConfidenceInterval(w, returns, factors);
        assertEquals(5, errors.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(0.2, w.get(i), 0.003);
            assertTrue(errors.get(i) > 0 && errors.get(i) < 0.01);
        }
    }

    @Test
    public void styleWeightsStayLongOnly() {
        DoubleMatrix2D factors = new RBSAExample().getFactorReturns().viewPart(0, 0, 200, 2);
        // Returns are (f0 - 0.3 * f1) / 0.7, so plain regression gives about 1.43 on f0 and -0.43
        // on f1.
        DoubleMatrix1D returns = factors.viewColumn(0).copy().assign(factors.viewColumn(1), cern.jet.math.PlusMult.minusMult(0.3));
        returns.assign(cern.jet.math.Mult.mult(1 / 0.7));
        // least squares shorts the second factor; style analysis may not
        assertTrue(LeastSquares.leastSquares(returns, factors).get(1) < -0.1);
        DoubleMatrix1D w = ReturnBasedStyleAnalysis.rbsa(returns, factors);
        assertEquals(1.0, w.zSum(), 1e-6);
        // Without the short, the constrained fit puts the whole weight of 1 on the first factor.
        assertEquals(0.0, w.get(1), 1e-4);
    }
}
