/*
 * Runs its parent's Black-Litterman steps on a fixed six-asset covariance matrix, and adds a
 * variant formula for expected returns. getTestV builds the covariance from per-asset volatilities
 * and a correlation matrix. main feeds that matrix through reverseOptimize, applyBL,
 * mehalanobisDistance, overallProbability and sensitivities for three sets of single-asset views.
 * main turns modifyVariance off first, so applyBL keeps the covariance unchanged and takes lambda
 * from computeLambdaN. applyBL2 follows the same path as applyBL but uses computeEr2.
 */
package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

public class FusaiMeucci extends BlackLitterman {
	public DoubleMatrix2D getTestV() {
		DoubleMatrix1D vol = new DenseDoubleMatrix1D(6);
		vol.set(0, 1.3446);
		vol.set(1, 1.5153);
		vol.set(2, 1.5331);
		vol.set(3, 1.5518);
		vol.set(4, 1.8153);
		vol.set(5, 1.9680);

		DoubleMatrix2D R = new DenseDoubleMatrix2D(6, 6);
		R.set(0, 0, 1);
		R.set(1, 0, 0.5400);
		R.set(2, 0, 0.6200);
		R.set(3, 0, 0.2500);
		R.set(4, 0, 0.4088);
		R.set(5, 0, 0.5940);

		R.set(0, 1, 0.5400);
		R.set(1, 1, 1);
		R.set(2, 1, 0.6900);
		R.set(3, 1, 0.2900);
		R.set(4, 1, 0.3600);
		R.set(5, 1, 0.8300);

		R.set(0, 2, 0.6200);
		R.set(1, 2, 0.6900);
		R.set(2, 2, 1);
		R.set(3, 2, 0.1500);
		R.set(4, 2, 0.4600);
		R.set(5, 2, 0.6500);

		R.set(0, 3, 0.2500);
		R.set(1, 3, 0.2900);
		R.set(2, 3, 0.1500);
		R.set(3, 3, 1);
		R.set(4, 3, 0.4700);
		R.set(5, 3, 0.3900);

		R.set(0, 4, 0.4088);
		R.set(1, 4, 0.3600);
		R.set(2, 4, 0.4600);
		R.set(3, 4, 0.4700);
		R.set(4, 4, 1);
		R.set(5, 4, 0.38);

		R.set(0, 5, 0.5940);
		R.set(1, 5, 0.8300);
		R.set(2, 5, 0.6500);
		R.set(3, 5, 0.3900);
		R.set(4, 5, 0.3800);
		R.set(5, 5, 1);

		DoubleMatrix2D V = new DenseDoubleMatrix2D(6, 6);
		for (int i = 0; i < R.rows(); i++)
		{
			for (int j = 0; j < R.rows(); j++)
			{
				// Covariance is the correlation times both volatilities, divided by 10000, which
				// is the same as dividing each volatility by 100; for example, V(0,0) = 1.3446² /
				// 10000 ≈ 0.000181.
				V.set(i, j, R.get(i, j) * vol.get(i) * vol.get(j) / 10000.0);
			}
		}

		return V;
	}

	public String[] getAssetNames() {
		return new String[] { "Italy", "Spain", "Switzerland", "Canada", "US",
				"Germany" };
	}

	/**
	 * Same shape as computeEr, except that the uncertainty added inside the inverse is P Sigma P'
	 * rather than the views' own O, and Q is read view by view from getEr. With one view on asset
	 * k, the adjustment there is c·σ² / ((c+1)·σ²)·(Q − π_k) = c/(c+1)·(Q − π_k), so c = 1 moves
	 * that asset's return halfway to Q.
	 */
	protected DoubleMatrix1D computeEr2(DoubleMatrix2D Sigma,
			DoubleMatrix1D pi, BLViews q, double c) {
		int count = q.size();
		DoubleMatrix2D P = q.makeP();
		DoubleMatrix1D Q = new DenseDoubleMatrix1D(count);
		for (int i = 0; i < count; i++)
		{
			Q.set(i, q.get(i).getEr());
		}
		final Algebra A = new Algebra();

		DoubleMatrix2D PSigPT = A.mult(A.mult(P, Sigma), A.transpose(P));
		DoubleMatrix2D tP = A.mult(Sigma.copy().assign(Mult.mult(c)), A
				.transpose(P));

		DoubleMatrix2D temp = A.mult(P, tP);
		// temp is a freshly computed product, so adding PSigPT to it in place changes none of the
		// inputs.
		DoubleMatrix2D middle = A.inverse(temp.assign(PSigPT, PlusMult
				.plusMult(1.0)));

		DoubleMatrix1D er = Q.copy().assign(A.mult(P, pi),
				PlusMult.plusMult(-1.0));

		DoubleMatrix1D adjustment = A.mult(A.mult(tP, middle), er);
		er = pi.copy().assign(adjustment, PlusMult.plusMult(1));
		return er;
	}

	/**
	 * Repeats applyBL's steps with computeEr2 in place of computeEr.
	 */
	public BLResults applyBL2(String[] assets, DoubleMatrix2D covar,
			DoubleMatrix1D Wmkt, BLViews views, double tau, double delta,
			DoubleMatrix1D W, DoubleMatrix1D actualBase) {

		DoubleMatrix1D ER = computeEr2(covar, Wmkt, views, tau);
		DoubleMatrix2D V = modifyVariance ? computeV(covar, Wmkt, views, tau) : covar
				.copy();
		DoubleMatrix1D unconstrainedWeights = computeImpliedWeights(delta, V, ER);

		DoubleMatrix1D lambda = modifyVariance ? computeLambda(views, tau, W, unconstrainedWeights)
				: computeLambdaN(views, tau, delta, covar, Wmkt);
		BLResults result = new BLResults(assets, views, ER, V, actualBase,
				unconstrainedWeights, lambda, tau);
		return result;
	}

	public static void main(String[] args) {

		FusaiMeucci bl = new FusaiMeucci();
		// With modifyVariance off, applyBL uses a copy of V as the posterior covariance and
		// computeLambdaN for lambda.
		bl.setModifyVariance(false);

		double delta = 2.5;

		double t = 1.0;
		DoubleMatrix2D V = bl.getTestV();
		String[] assets = bl.getAssetNames();
		DoubleMatrix1D W = new DenseDoubleMatrix1D(assets.length);
		W.assign(0);

		// Dumb E(r) test
		final Algebra A = new Algebra();
		DoubleMatrix1D r = new DenseDoubleMatrix1D(assets.length);
		DoubleMatrix1D ones = DoubleFactory1D.dense.make(assets.length, 1.0);
		// test is 1' V^-1 1; r is left all zeros, so test2 is 0.
		double test = A.mult(A.mult(A.inverse(V), ones), ones);
		double test2 = A.mult(A.mult(A.inverse(V), r), ones);
		System.out.println("Herold: " + test2 + ", BL: " + delta + ", A\n"
				+ test);

		// Test Hreold Mean/Shrunk Mean
		int nConstraints = assets.length;
		int nUnconstrainedWeights = assets.length;
		DoubleMatrix2D C = new DenseDoubleMatrix2D(nConstraints,
				nUnconstrainedWeights);
		// Row 0 is the budget constraint, and the remaining rows pick one asset each but the last,
		// which the budget row already fixes, so C C' is invertible.
		C.viewRow(0).assign(1.0);
		for (int i = 1; i < C.rows(); i++)
		{
			C.set(i, i - 1, 1.0);
		}
		DoubleMatrix1D b = new DenseDoubleMatrix1D(nConstraints);
		b.set(0, 1.0);
		// C is square and its rows are independent, so C' (C C')^-1 C is the identity, and ePi
		// below reduces to r.
		DoubleMatrix1D theta = A.mult(
				A.mult(A.inverse(A.mult(C, A.transpose(C))), C),
				r.copy().assign(A.mult(V, W), PlusMult.plusMult(-delta)));
		DoubleMatrix1D ePi = A.mult(V, W).assign(Mult.mult(delta)).assign(
				A.mult(A.transpose(C), theta), PlusMult.plusMult(1.0));
		System.out.println("ePi\n" + ePi);

		// Market equilibrium with no views
		DoubleMatrix1D pi = bl.reverseOptimize(delta, 0.0, V, W);
		BLViews views = new BLViews(assets.length);
		BLResults base = bl
				.applyBL(assets, V, pi, views, t, delta, W, W);
		// These no-view unconstrained weights become the base weights passed to the later applyBL
		// calls.
		DoubleMatrix1D erNoVol = base.getUnconstrainedWeights();
		System.out.println("Market Equilibrium");
		System.out.println(base.toString());

		// Add Spanish zero-return view
		DoubleMatrix1D p = new DenseDoubleMatrix1D(W.size());
		p.set(1, 1.0);
		views.add(new BLView(
				"Spanish market will have zero return", true, 1.0,
				p, 0));

		// Add Canada -2% view
		p = new DenseDoubleMatrix1D(W.size());
		p.set(3, 1.0);
		BLView blv = new BLView(
				"Canadian market will have -2% return", true, 1.0,
				p, -0.02);
		views.add(blv);

		// Add German +2% view
		p = new DenseDoubleMatrix1D(W.size());
		p.set(5, 1.0);
		BLView blv2 = new BLView(
				"German market will have +2% return", true, 1.0,
				p, 0.02);
		views.add(blv2);

		// Fit to the views
		DoubleMatrix2D P = views.makeP();
		// O is set to P V P', so with t = 1 computeEr inverts P V P' + O = 2 P V P'. P times the
		// posterior returns then lands halfway between P pi and Q: with pi zero, the Spanish,
		// Canadian and German returns come out as 0, −0.01 and 0.01.
		views.setO(A.mult(P, A.mult(V, A.transpose(P))));
		BLResults view = bl.applyBL(assets, V, pi, views, t, delta,
				W, erNoVol);

		System.out.println("View");
		System.out.println(view.toString());

		// The distance is (ER − pi)' (t V)^-1 (ER − pi). overallProbability turns it into the
		// upper tail of a chi-square with 6 degrees of freedom, one per asset.
		double md = bl.mehalanobisDistance(t, V, pi, view.getEr());
		System.out.println("Mehalanobis Distance is " + md);
		System.out.println("Overall probability is "
				+ bl.overallProbability(t, V, pi, view.getEr()));
		System.out.println("Sensitivies "
				+ bl.sensitivities(views, t, V, pi, view.getEr())

		);

		// View 2
		blv2.setEr(0.018);
		view = bl.applyBL(assets, V, pi, views, t, delta, W,
				erNoVol);
		System.out.println("\nView2");
		System.out.println(view.toString());

		md = bl.mehalanobisDistance(t, V, pi, view.getEr());
		System.out.println("Mehalanobis Distance is " + md);
		System.out.println("Overall probability is "
				+ bl.overallProbability(t, V, pi, view.getEr()));
		System.out.println("Sensitivies "
				+ bl.sensitivities(views, t, V, pi, view.getEr())

		);

		// View 3
		blv.setEr(-0.018);
		blv2.setEr(0.020);
		view = bl.applyBL(assets, V, pi, views, t, delta, W,
				erNoVol);
		System.out.println("\nView3");
		System.out.println(view.toString());
		md = bl.mehalanobisDistance(t, V, pi, view.getEr());
		System.out.println("Mehalanobis Distance is " + md);
		System.out.println("Overall probability is "
				+ bl.overallProbability(t, V, pi, view.getEr()));
		System.out.println("Sensitivies "
				+ bl.sensitivities(views, t, V, pi, view.getEr())

		);

	}
}
