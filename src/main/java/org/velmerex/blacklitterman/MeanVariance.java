/*
 * Closed-form mean-variance weights from a risk aversion lambda, a matrix Sigma and expected
 * returns Er, with and without a budget constraint.
 */
package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

public class MeanVariance {

	/**
	 *     Sigma^{-1}*Er
	 * w = -------------
	 *        lambda
	 */
	public static DoubleMatrix1D unconstrainedWeights(double lambda, DoubleMatrix2D Sigma, DoubleMatrix1D Er) {
		Algebra algebra = new Algebra();
		DoubleMatrix1D A = algebra.mult(algebra.inverse(Sigma), Er);
		return A.assign(Mult.mult(1. / lambda));
	}

	/*
	 * A = V^{-1} / lambda, L = vector of ones
	 *
	 *       L' A Er - 1
	 * m = ---------------
	 *         L' A L
	 *
	 * w = A (Er - m L)
	 */
	public static DoubleMatrix1D budgetConstrainedWeights(double lambda, DoubleMatrix2D Sigma, DoubleMatrix1D Er) {
		Algebra algebra = new Algebra();
		// L holds ones, one per asset.
		DoubleMatrix1D L_mx = DoubleFactory1D.dense.make(Er.size(), 1);
		DoubleMatrix2D A = algebra.inverse(Sigma).assign(Mult.mult(1. / lambda));
		// m is chosen so that L'A(Er - mL) = 1, so the weights sum to 1; the dot product of A·L
		// with Er equals L'A Er only while A is symmetric.
		double m = 1. / algebra.mult(algebra.mult(A, L_mx), L_mx) * (algebra.mult(algebra.mult(A, L_mx), Er) - 1);
		DoubleMatrix1D part1 = L_mx.copy().assign(Mult.mult(m));
		// Copies keep Er and L unchanged.
		DoubleMatrix1D part2 = Er.copy().assign(part1, PlusMult.minusMult(1.));
        return algebra.mult(A,part2);
	}
}
