package org.velmerex.blacklitterman;

import cern.colt.function.DoubleDoubleFunction;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;
import cern.jet.stat.Probability;

import org.velmerex.utilities.Statistics;

/**
 * Black-Litterman posterior returns, covariance, implied weights and view multipliers (lambda),
 * plus diagnostics on the result. modifyVariance selects between two paths through applyBL.
 */
public class BlackLitterman {
	/**
	 * When true, applyBL uses the posterior covariance and computeLambda. When false, it uses a
	 * copy of the prior covariance and computeLambdaN.
	 */
	protected boolean	modifyVariance	= true;

	public boolean isModifyVariance() {
		return modifyVariance;
	}

	public void setModifyVariance(boolean modifyVariance) {
		this.modifyVariance = modifyVariance;
	}

	/**
	 * Compute the Tracking Error Volatility (TEV) for the given results.
	 * 
	 * @param results the results to compute the TEV for
	 * 
	 * @return the TEV
	 */
	public double computeTev(BLResults results) {
		// TEV is sqrt(w' V w) over the active weights. For example, V = diag(0.04, 0.04) and w =
		// (0.1, -0.1) give sqrt(0.0008), about 0.0283.
		Algebra algebra = new Algebra();
		DoubleMatrix1D weights = results.getActiveWeights();
		double result = Math.sqrt(algebra.mult(algebra.mult(results.getV(),
				weights), weights));
		return result;
	}
	/**
	 * Chains the TEV gradient V w / tev through the Jacobian of the weights with respect to Q. The
	 * result has one entry per view. All-zero active weights make tev zero, so every entry is 0/0
	 * = NaN.
	 */
	public DoubleMatrix1D	computeTevSensitities(final double riskFreeRate,
			BLResults results) {
		Algebra algebra = new Algebra();
		DoubleMatrix1D w = results.getActiveWeights();

		double tev = Math.sqrt(algebra.mult(algebra.mult(results.getV(), w), w));
		DoubleMatrix1D gradientTev = algebra.mult(results.getV(), w).assign(
				Mult.div(tev));
		// (tau V)^-1: the inverse is a fresh matrix, so scaling it and adding P' O^-1 P in place
		// leaves results.getV() untouched.
		DoubleMatrix2D Sigma = algebra.inverse(results.getV()).assign(
				Mult.div(results.getTau()));
		BLViews views = results.getViews();
		DoubleMatrix2D temp = algebra.mult(algebra.transpose(views.makeP()),
				algebra.inverse(views.makeO()));
		DoubleMatrix2D ginv = algebra.inverse(Sigma.assign(algebra.mult(temp,
				views.makeP()), PlusMult.plusMult(1.0)));
		DoubleMatrix2D x = algebra.mult(ginv, temp);
		DoubleMatrix2D jacobianb = algebra.mult(
				algebra.inverse(results.getV()).assign(Mult.div(riskFreeRate)),
				x);
		return algebra.mult(algebra.transpose(jacobianb), gradientTev);
	}

	/**
	 * Kullback-Leibler divergence sum p ln(p/q) of the unconstrained weights against the base
	 * weights. For example, p = (0.5, 0.5) and q = (0.25, 0.75) give about 0.1438.
	 */
	public double computeKLIC(BLResults results) {
		// The copy is required because assign below overwrites it with the per-asset terms.
		DoubleMatrix1D uncon = results.getUnconstrainedWeights().copy();
		for (int i = 0; i < uncon.size(); i++)
		{
			// The log term has no meaning for a negative weight, so any negative weight returns
			// NaN. A zero p still yields NaN (0 * -Infinity), and a zero q yields Infinity.
			if (uncon.get(i) < 0.0)
			{ return Double.NaN; }
		}
		uncon.assign(results.getBaseWeights(), new DoubleDoubleFunction() {
			public double apply(double p, double q) {
				return p * Math.log(p / q);
			}
		});
		return uncon.zSum();
	}
	/**
	 * Returns the assets-by-views Jacobian without multiplying by the TEV gradient.
	 */
	public DoubleMatrix2D computePartialTevSensitities(double scale, BLResults blr) {
		Algebra A = new Algebra();

		// V is copied before scaling so the result's covariance is not modified.
		DoubleMatrix2D Sigma = A.inverse(
				blr.getV().copy().assign(Mult.mult(blr.getTau())));
		BLViews Q = blr.getViews();
		DoubleMatrix2D GPT = A.mult(A.transpose(Q.makeP()), A.inverse(Q.makeO()));
		DoubleMatrix2D ev = A.inverse(Sigma.assign(A.mult(GPT, Q.makeP()), PlusMult.plusMult(1.0)));
		DoubleMatrix2D dBdQ = A.mult(ev, GPT);
		DoubleMatrix2D g = A.mult(A.inverse(blr.getV())
				.assign(Mult.div(scale)), dBdQ);
		return g;
	}
	
	/**
	 * Compute the confidence interval given a confidence and an annual
	 * volatility.
	 * 
	 * @param confidence the confidence level (in percent)
	 * @param vol the volatility
	 * @return the interval
	 */
	public double computeInterval(double confidence, double vol) {
		// Converts a two-sided percent level to a one-sided quantile, e.g. 95 -> 0.975 (z about
		// 1.96). So vol 0.2 gives about 0.392.
		confidence = 0.5 + confidence / 200.0;
		return vol * Probability.normalInverse(confidence);
	}

	/**
	 * Compute the Mehalanobis Distance of the given expected returns
	 * 
	 * @param riskAversion the scaling applied to Sigma
	 * @param Sigma the covariance matrix
	 * @param S the prior expected returns
	 * @param mu the BL Expected Returns
	 * @return the Mehalanobis distance
	 */
	public double mehalanobisDistance(double riskAversion,
			DoubleMatrix2D Sigma, DoubleMatrix1D S, DoubleMatrix1D mu) {
		Algebra A = new Algebra();
		// Works on a copy, so mu is not changed. The value is the squared distance v'
		// (riskAversion Sigma)^-1 v, with no square root. For example, Sigma = 0.04, riskAversion
		// 1 and v = 0.02 give 0.01.
		DoubleMatrix1D v = mu.copy().assign(S, PlusMult.minusMult(1.0));
		return A.mult(v, A.mult(A.inverse(Sigma.copy().assign(
				Mult.mult(riskAversion))), v));
	}

	/**
	 * Compute the probability of the given consensus on the given path.
	 * 
	 * @param mu the BL Expected Returns
	 * @return the probability that the investor's views are consisitent with
	 *         random walk.
	 */
	public double overallProbability(double riskAversion, DoubleMatrix2D Sigma,
			DoubleMatrix1D S, DoubleMatrix1D mu) {
		double distance = mehalanobisDistance(riskAversion, Sigma, S, mu);
		// Upper chi-square tail with one degree of freedom per asset. It is near 1 when mu stays
		// close to S.
		return Probability.chiSquareComplemented(S.size(), distance);
	}

	/**
	 * Compute the sensitivy of the consensus given the mehalanobis distance.
	 * That is, how does a small change in P, Q, O change the overall
	 * probability?
	 * 
	 * @param S, the path return
	 * @return the sensitivities
	 */
	public DoubleMatrix1D sensitivities(BLViews v, double riskAversion,
			DoubleMatrix2D Sigma, DoubleMatrix1D S, DoubleMatrix1D mu) {
		Algebra A = new Algebra();
		DoubleMatrix2D P = v.makeP();
		DoubleMatrix2D SigmaHat = Sigma.copy().assign(Mult.mult(riskAversion));
		// Derivative of mu with respect to Q: (P SigmaHat P' + O)^-1 P SigmaHat, of size views by
		// assets.
		DoubleMatrix2D dmudq = A.mult(A.mult(A.inverse(A.mult(A.mult(P,
				SigmaHat), A.transpose(P)).assign(v.makeO(), PlusMult.plusMult(
				1.0))), P), SigmaHat);
		DoubleMatrix1D diff = mu.copy().assign(S, PlusMult.minusMult(1.0));
		// Gradient of the squared distance with respect to mu.
		DoubleMatrix1D dFdm = A.mult(A.inverse(SigmaHat), diff).assign(
				Mult.mult(2.0));
		double dchidF = mehalanobisDistance(riskAversion, Sigma, S, mu);
		// Sign flipped because the complemented probability falls as the distance grows.
		dchidF = -Statistics.chiSquared(S.size(), dchidF);
		DoubleMatrix1D Senstivities = A
				.mult(dmudq, dFdm).assign(Mult.mult(dchidF));
		return Senstivities;
	}

	/**
	 * Compute the annual view variance
	 * 
	 * @param c the Black magic confidence level
	 * @param interval the confidence interval
	 * @return the variance of the view
	 */
	public double getViewVariance(double c, double interval) {
		// Here c is a fraction, not a percent: 0.95 -> 0.975. The interval is taken as a full
		// width, so 0.04 gives alpha about 0.0102 and variance about 0.000104.
		c = 1.0 - (1.0 - c) / 2.0;
		double alpha = interval / (2.0 * Probability.normalInverse(c));
		return alpha * alpha;
	}

	/**
	 * Compute the Delta implied by the excess return and the volatility using
	 * the BL procedure.
	 * 
	 * @param excess, the excess of return (measured in percent)
	 * @param vol, the annual volatility (measured in percent)
	 * 
	 * @return the implied delta
	 */
	public double computeDelta(double excess, double vol) {
		// Both inputs are in percent. For example, excess 6 and vol 20 give 100 * 6 / 400 = 1.5.
		double delta = 100.0 * excess / (vol * vol);
		return delta;
	}

	/**
	 * @param delta, the risk aversion
	 * @param lambda, unused
	 * @param Sigma, variance-covariance matrix
	 * @param Wmkt, market weights
	 * @return the Pi vector implied from reverse-optimization from the market
	 *         portolio
	 */
	public DoubleMatrix1D reverseOptimize(double delta, double lambda,
			DoubleMatrix2D Sigma, DoubleMatrix1D Wmkt) {
		Algebra A = new Algebra();

		// Here we reverse optimize w to compute the Pi which clear the market
		DoubleMatrix1D Pi = A.mult(Sigma, Wmkt);
		Pi.assign(Mult.mult(delta));
		return Pi;
	}

	/**
	 * @param variance-covariance matrix and expected returns, compute the
	 *            unconstrianed weights
	 */
	protected DoubleMatrix1D computeImpliedWeights(double delta,
			DoubleMatrix2D SigmaPlus, DoubleMatrix1D Pi) {
		return MeanVariance.unconstrainedWeights(delta, SigmaPlus, Pi);
	}

	/**
	 * Execute the Black-Litterman procedure on the given results.
	 * 
	 * @param covar, the variance-covariance matrix of the covaried securities
	 * @param Wmkt , the equilibrium returns
	 * @param tau , the scaling of the covariance matrix
	 * @param delta , the risk aversion
	 * @return the results of the data
	 */
	public BLResults applyBL(String[] assets, DoubleMatrix2D covar,
			DoubleMatrix1D Wmkt, BLViews views, double tau, double delta,
			DoubleMatrix1D W) {
		// W serves both as the weights for lambda and as the reported base weights.
		return applyBL(assets, covar, Wmkt, views, tau, delta, W, W);
	}

	/**
	 * Execute the Black-Litterman procedure on the given results.
	 * 
	 * @param covar, the variance-covariance matrix of the covaried securities
	 * @param Wmkt , the equilibrium returns
	 * @param tau , the scaling of the covariance matrix
	 * @param delta , the risk aversion
	 * @return the results of the data
	 */
	public BLResults applyBL(String[] assets, DoubleMatrix2D covar,
			DoubleMatrix1D Wmkt, BLViews views, double tau, double delta,
			DoubleMatrix1D W, DoubleMatrix1D actualBase) {

		// ER always uses the prior covariance. The weights use V, and lambda needs those weights,
		// so this order matters.
		DoubleMatrix1D ER = computeEr(covar, Wmkt, views, tau);
		DoubleMatrix2D V = modifyVariance ? computeV(covar, Wmkt, views, tau) : covar
				.copy();
		DoubleMatrix1D unconstrainedWeights = computeImpliedWeights(delta, V, ER);

		DoubleMatrix1D lambda = modifyVariance ? computeLambda(views, tau, W, unconstrainedWeights)
				: computeLambdaN(views, tau, delta, covar, Wmkt);
		BLResults result = new BLResults(assets, views, ER, V, actualBase,
				unconstrainedWeights, lambda, tau);
		return result;
	}

	/**
	 * Solves P' lambda = (1 + tau) w - wBase. If solving fails, the error is printed and zeros of
	 * length v.size() are returned.
	 */
	protected DoubleMatrix1D computeLambda(BLViews v, double tau,
			DoubleMatrix1D baseWeights, DoubleMatrix1D weights) {
		DoubleMatrix2D P = v.makeP();
		Algebra A = new Algebra();
		DoubleMatrix2D l = new DenseDoubleMatrix2D(weights.size(), 1);
		l.viewColumn(0).assign(weights);
		// Scaling happens before the base weights are subtracted, so only the new weights carry
		// the (1 + tau) factor.
		l.assign(Mult.mult(1.0 + tau));

		l.viewColumn(0).assign(baseWeights, PlusMult.minusMult(1.0));

		try
		{
			l = A.solve(A.transpose(P), l);
			return l.viewColumn(0);
		}
		catch (Exception e)
		{
			System.err.println("Unable to solve for lambda (P is singular)");
			return new DenseDoubleMatrix1D(v.size());
		}
	}
	/**
	 * lambda = (tau / delta) (Omega + tau P Sigma P')^-1 (Q - P Wmkt). With no views, it returns zeros
	 * of length nassets.
	 */
	protected DoubleMatrix1D computeLambdaN(BLViews v, double tau,
			double delta, DoubleMatrix2D covar, DoubleMatrix1D Wmkt) {
		final int count = v.size();
		final int nassets = covar.rows();
		if (count == 0)
		{ return new DenseDoubleMatrix1D(nassets); }
		DoubleMatrix2D P = v.makeP();
		DoubleMatrix2D Omega = v.makeO();
		DoubleMatrix1D q = v.makeQ();
		Algebra A = new Algebra();

		DoubleMatrix2D PSigPT = A.mult(A.mult(P, covar), A.transpose(P));
		DoubleMatrix2D mat = Omega.copy().assign(PSigPT, PlusMult.plusMult(tau));

		DoubleMatrix1D vec = q.copy().assign(A.mult(P, Wmkt),
				PlusMult.minusMult(1.0));
		DoubleMatrix1D lambda = A.mult(A.inverse(mat), vec).assign(
				Mult.mult(tau / delta));
		return lambda;
	}

	/**
	 * Largest absolute entry, or -1 for an empty matrix.
	 */
	protected double maxValue(DoubleMatrix2D A) {
		double max = -1.0;
		for (int i = 0; i < A.rows(); i++)
		{
			for (int j = 0; j < A.columns(); j++)
			{
				max = Math.max(max, Math.abs(A.get(i, j)));
			}
		}
		return max;
	}

	/**
	 * Returns Sigma + cSigma - cSigma P' (P cSigma P' + Omega)^-1 P cSigma. Sigma is copied, so
	 * the input is kept.
	 */
	protected DoubleMatrix2D computeV(DoubleMatrix2D Sigma, DoubleMatrix1D pi,
			BLViews q, double c) {
		DoubleMatrix2D P = q.makeP();
		DoubleMatrix2D Omega = q.makeO();

		Algebra A = new Algebra();
		PlusMult plusMult = PlusMult.plusMult(1.0);
		PlusMult minusMult = PlusMult.minusMult(1.0);

		DoubleMatrix2D cSigma = Sigma.copy().assign(Mult.mult(c));

		DoubleMatrix2D temp = A.mult(A.mult(P, cSigma), A.transpose(P));
		DoubleMatrix2D xx = A.inverse(temp.assign(Omega, plusMult));
		temp = A.mult(A.mult(A.mult(cSigma, A.transpose(P)), xx), A.mult(P,
				cSigma));
		cSigma.assign(temp, minusMult);
		return Sigma.copy().assign(cSigma, plusMult);
	}

	/**
	 * Returns pi + cSigma P' (P cSigma P' + Omega)^-1 (Q - P pi) as a new vector. The caller's pi
	 * is untouched.
	 */
	protected DoubleMatrix1D computeEr(DoubleMatrix2D Sigma,
			DoubleMatrix1D pi, BLViews q, double c) {
		DoubleMatrix2D P = q.makeP();
		DoubleMatrix2D Omega = q.makeO();
		DoubleMatrix1D Q = q.makeQ();

		Algebra A = new Algebra();

		DoubleMatrix2D SigmaPTranspose = A.mult(Sigma.copy().assign(
				Mult.mult(c)), A.transpose(P));

		DoubleMatrix2D temp = A.mult(P, SigmaPTranspose);
		DoubleMatrix2D middle = A.inverse(temp.assign(Omega, PlusMult
				.plusMult(1.0)));

		DoubleMatrix1D diff = Q.copy().assign(A.mult(P, pi), PlusMult.plusMult(-1.0));

		DoubleMatrix1D adjustment = A.mult(A.mult(SigmaPTranspose, middle), diff);
		pi = pi.copy().assign(adjustment, PlusMult.plusMult(1.0));
		return pi;
	}
}
