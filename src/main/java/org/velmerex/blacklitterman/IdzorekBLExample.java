package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

/**
 * Idzorek's (2004) method: each view's omega is set from the user's confidence in it, so that
 * the view alone tilts the weights away from the market by that share of the tilt a 100%
 * confident view gives.
 */
public class IdzorekBLExample extends BlackLitterman {

	/**
	 * Sets each view's omega to (1 - C) / C * tau * p V p', the exact solution of Idzorek's fit
	 * for a confidence C in (0, 1], then applies the views.
	 */
	public BLResults applyViews(String[] assets, BLViews views,
			DoubleMatrix2D V, DoubleMatrix1D pi, double tau, double delta,
			DoubleMatrix1D w) {
		Algebra A = new Algebra();
		for (int i = 0; i < views.size(); i++)
		{
			BLView view = views.get(i);
			double c = view.getConfidence();
			DoubleMatrix1D p = view.getWeights();
			// p V p' is the view portfolio's variance. c = 1 gives an omega of 0, and c = 0.5
			// gives tau p V p'. c = 0 would divide by zero, hence the (0, 1] range.
			view.setOmega((1.0 - c) / c * tau * A.mult(p, A.mult(V, p)));
		}
		return applyBL(assets, V, pi, views, tau, delta, w);
	}
}
