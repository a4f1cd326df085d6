/*
 * Supplies the seven-country data set: a covariance matrix built from a correlation matrix and
 * percent volatilities, the market weights, and the asset names, all three in the same asset
 * order.
 */
package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

/**
 * The seven-country example of He and Litterman (1999): the data set of the Black-Litterman
 * window.
 */
public class HeLitterman extends BlackLitterman {

	/**
	 * Covariance built from the correlations and the volatilities, which are in percent.
	 */
	public DoubleMatrix2D getTestV() {
		DoubleMatrix1D vol = new DenseDoubleMatrix1D(new double[] { 16.0, 20.3,
				24.8, 27.1, 21.0, 20.0, 18.7 });

		DoubleMatrix2D R = new DenseDoubleMatrix2D(new double[][] {
				{ 1.000, 0.488, 0.478, 0.515, 0.439, 0.512, 0.491 },
				{ 0.488, 1.000, 0.664, 0.655, 0.310, 0.608, 0.779 },
				{ 0.478, 0.664, 1.000, 0.861, 0.355, 0.783, 0.668 },
				{ 0.515, 0.655, 0.861, 1.000, 0.354, 0.777, 0.653 },
				{ 0.439, 0.310, 0.355, 0.354, 1.000, 0.405, 0.306 },
				{ 0.512, 0.608, 0.783, 0.777, 0.405, 1.000, 0.652 },
				{ 0.491, 0.779, 0.668, 0.653, 0.306, 0.652, 1.000 } });

		DoubleMatrix2D V = new DenseDoubleMatrix2D(7, 7);
		for (int i = 0; i < R.rows(); i++)
		{
			// Both loops run to R.rows() because the correlation matrix is square; V is fixed at 7
			// by 7, so vol and R must stay seven long.
			for (int j = 0; j < R.rows(); j++)
			{
				// Dividing by 10000 turns percent squared into a fraction: V(0,0) = 1.0 * 16 * 16
				// / 10000 = 0.0256.
				V.set(i, j, R.get(i, j) * vol.get(i) * vol.get(j) / 10000.0);
			}
		}

		return V;
	}

	public DoubleMatrix1D getMarketWeights() {
		// The seven weights add up to 1.000.
		return new DenseDoubleMatrix1D(new double[] { 0.016, 0.022, 0.052,
				0.055, 0.116, 0.124, 0.615 });
	}

	public String[] getAssetNames() {
		// Names follow the same order as the rows of V and the market weights.
		return new String[] { "Australia", "Canada", "France", "Germany",
				"Japan", "UK", "USA" };
	}
}
