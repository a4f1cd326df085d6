/*
 * Runs a synthetic return-based style analysis demo. main draws a 1000-by-5 matrix of factor
 * returns and builds an asset return series as the equal-weighted factor sum plus small noise. It
 * then prints a least-squares fit, the RBSA weights, and a standard-error figure for each non-zero
 * weight. The true weights are 0.2 each and sum to 1, so they meet the RBSA sum-to-one and
 * non-negativity constraints, and the fitted weights should land near them.
 */
package org.velmerex.rbsa;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.jet.random.Normal;
import cern.jet.random.engine.MersenneTwister;

import org.velmerex.utilities.LeastSquares;

public class RBSAExample {

    final int    NUM_FACTORS    = 5;

    final int    HISTORY_LENGTH = 1000;

    protected DoubleMatrix1D getReturns(DoubleMatrix2D factorReturns) {
	DoubleMatrix1D returns = new DenseDoubleMatrix1D(factorReturns
	        .rows());
	// Noise with standard deviation 0.001 is small next to the factors' 0.05. For example, a row
	// of five 0.01 factor returns yields 0.01 plus noise.
	Normal dist = new Normal(0.0, 0.001, new MersenneTwister());
	double weight = 1.0 / factorReturns.columns();
	for (int i = 0; i < factorReturns.rows(); i++) {
	    double ret = dist.nextDouble();
	    for (int j = 0; j < factorReturns.columns(); j++) {
		ret += (weight * factorReturns.get(i, j));
	    }
	    returns.set(i, ret);
	}

	return returns;
    }

    /**
     * Same equal-weighted sum as getReturns, but without noise.
     */
    protected DoubleMatrix1D getKnownReturns(DoubleMatrix2D factorReturns) {
	DoubleMatrix1D returns = new DenseDoubleMatrix1D(factorReturns
	        .rows());
	double weight = 1.0 / factorReturns.columns();
	for (int i = 0; i < factorReturns.rows(); i++) {
	    double ret = 0.0;
	    for (int j = 0; j < factorReturns.columns(); j++) {
		ret += (weight * factorReturns.get(i, j));
	    }
	    returns.set(i, ret);
	}

	return returns;
    }

    protected DoubleMatrix2D getFactorReturns() {
	DoubleMatrix2D factorReturns = new DenseDoubleMatrix2D(
	        HISTORY_LENGTH, NUM_FACTORS);
	Normal dist = new Normal(0.01, 0.05, new MersenneTwister());
	for (int i = 0; i < HISTORY_LENGTH; i++) {

	    for (int j = 0; j < NUM_FACTORS; j++) {
		factorReturns.set(i, j, dist.nextDouble());
	    }
	}

	return factorReturns;
    }

    protected DoubleMatrix2D getKnownFactors() {
	DoubleMatrix2D knownFactors = new DenseDoubleMatrix2D(4, 2);

	knownFactors.set(0, 0, 0.057856);
	knownFactors.set(0, 1, 0.033807);
	knownFactors.set(1, 0, 0.103235);
	knownFactors.set(1, 1, 0.061036);
	knownFactors.set(2, 0, 0.091834);
	knownFactors.set(2, 1, -0.039612);
	knownFactors.set(3, 0, 0.021887);
	knownFactors.set(3, 1, -0.002685);

	return knownFactors;
    }

    public static void main(String[] args) {
	try {
	    RBSAExample example = new RBSAExample();
	    DoubleMatrix2D factorReturns = example.getFactorReturns();
	    DoubleMatrix1D returns = example.getReturns(factorReturns);

	    DoubleMatrix1D lsWeights = LeastSquares.leastSquares(
		    returns, factorReturns);
	    System.out.println("Least squares weights are\n" + lsWeights);

	    DoubleMatrix1D rbsaWeights = ReturnBasedStyleAnalysis.rbsa(
		    returns, factorReturns);
	    // Refits each non-zero-weight factor from the other such factors, without non-negativity
	    // constraints, and divides the standard errors; it takes the square root of rows - cols -
	    // 1, so it needs more than cols + 1 rows.
	    DoubleMatrix1D intervals = ReturnBasedStyleAnalysis
		    .computeConfidenceInterval(rbsaWeights, returns,
			    factorReturns);
	    // intervals holds one entry per non-zero weight, in factor order; a zero weight has none.
	    for (int i = 0, j = 0; i < rbsaWeights.size(); i++) {
		System.out.println("Asset[" + i + "], weight="
		        + rbsaWeights.get(i) + ",std error="
		        + (rbsaWeights.get(i) != 0 ? intervals.get(j++) : Double.NaN));
	    }

	}
	catch (Throwable t) {
	    // Any failure is printed rather than rethrown, so main exits normally.
	    t.printStackTrace();
	}

    }
}
