/*
 * Reproduces two worked Black-Litterman examples for ten asset classes on top of the inherited
 * BlackLitterman engine, using hard-coded market weights, a 10x10 matrix and reference vectors.
 * main runs each example in turn: it calls reverseOptimize for pi and applies a view. It then uses
 * getDelta to solve for a risk aversion and one beta so a replicating portfolio hits a target
 * return, and shifts pi with getUpdatedPi. Finally it reapplies the view to the shifted returns.
 * Results are printed beside hard-coded expected vectors for comparison by eye. Each getter builds
 * a fresh vector on every call, so callers may change what they get.
 */
package org.velmerex.blacklitterman;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;

public class KrishnanMains extends BlackLitterman {

	/**
	 * Index order matches getAssetNames; the ten weights sum to 0.9999 rather than exactly 1.
	 */
	public DoubleMatrix1D getMarketWeights() {
		DoubleMatrix1D wm = new DenseDoubleMatrix1D(10);
		wm.set(0, .2014);
		wm.set(1, .2141);
		wm.set(2, .0783);
		wm.set(3, .0715);
		wm.set(4, .1053);
		wm.set(5, .0294);
		wm.set(6, .1058);
		wm.set(7, .1155);
		wm.set(8, .0356);
		wm.set(9, .0430);
		return wm;
	}

	public DoubleMatrix2D getTestV() {
		// Filled column by column with entries mirrored across the diagonal, so V equals its
		// transpose; changing one off-diagonal entry means changing its mirror too.
		DoubleMatrix2D V = new DenseDoubleMatrix2D(10, 10);
		V.set(0, 0, 1.90E-02);
		V.set(1, 0, 1.80E-02);
		V.set(2, 0, 1.70E-02);
		V.set(3, 0, 2.11E-02);
		V.set(4, 0, 1.51E-02);
		V.set(5, 0, 1.20E-02);
		V.set(6, 0, 1.39E-02);
		V.set(7, 0, 1.11E-02);
		V.set(8, 0, 9.30E-03);
		V.set(9, 0, 1.86E-02);
		V.set(0, 1, 1.80E-02);
		V.set(1, 1, 3.40E-02);
		V.set(2, 1, 1.82E-02);
		V.set(3, 1, 4.39E-02);
		V.set(4, 1, 2.07E-02);
		V.set(5, 1, 1.47E-02);
		V.set(6, 1, 1.82E-02);
		V.set(7, 1, 1.68E-02);
		V.set(8, 1, 1.69E-02);
		V.set(9, 1, 2.72E-02);
		V.set(0, 2, 1.70E-02);
		V.set(1, 2, 1.82E-02);
		V.set(2, 2, 2.43E-02);
		V.set(3, 2, 3.29E-02);
		V.set(4, 2, 1.72E-02);
		V.set(5, 2, 1.74E-02);
		V.set(6, 2, 1.38E-02);
		V.set(7, 2, 1.22E-02);
		V.set(8, 2, 1.00E-02);
		V.set(9, 2, 2.44E-02);
		V.set(0, 3, 2.11E-02);
		V.set(1, 3, 4.39E-02);
		V.set(2, 3, 3.29E-02);
		V.set(3, 3, 7.40E-02);
		V.set(4, 3, 3.03E-02);
		V.set(5, 3, 2.71E-02);
		V.set(6, 3, 2.36E-02);
		V.set(7, 3, 2.69E-02);
		V.set(8, 3, 2.34E-02);
		V.set(9, 3, 4.56E-02);
		V.set(0, 4, 1.51E-02);
		V.set(1, 4, 2.07E-02);
		V.set(2, 4, 1.72E-02);
		V.set(3, 4, 3.03E-02);
		V.set(4, 4, 2.68E-02);
		V.set(5, 4, 2.09E-02);
		V.set(6, 4, 1.82E-02);
		V.set(7, 4, 1.88E-02);
		V.set(8, 4, 1.08E-02);
		V.set(9, 4, 2.04E-02);
		V.set(0, 5, 1.20E-02);
		V.set(1, 5, 1.47E-02);
		V.set(2, 5, 1.74E-02);
		V.set(3, 5, 2.71E-02);
		V.set(4, 5, 2.09E-02);
		V.set(5, 5, 2.63E-02);
		V.set(6, 5, 1.42E-02);
		V.set(7, 5, 1.33E-02);
		V.set(8, 5, 1.17E-02);
		V.set(9, 5, 2.29E-02);
		V.set(0, 6, 1.39E-02);
		V.set(1, 6, 1.82E-02);
		V.set(2, 6, 1.38E-02);
		V.set(3, 6, 2.36E-02);
		V.set(4, 6, 1.82E-02);
		V.set(5, 6, 1.42E-02);
		V.set(6, 6, 2.80E-02);
		V.set(7, 6, 1.32E-02);
		V.set(8, 6, 1.05E-02);
		V.set(9, 6, 1.89E-02);
		V.set(0, 7, 1.11E-02);
		V.set(1, 7, 1.68E-02);
		V.set(2, 7, 1.22E-02);
		V.set(3, 7, 2.69E-02);
		V.set(4, 7, 1.88E-02);
		V.set(5, 7, 1.33E-02);
		V.set(6, 7, 1.32E-02);
		V.set(7, 7, 4.73E-02);
		V.set(8, 7, 3.74E-02);
		V.set(9, 7, 2.44E-02);
		V.set(0, 8, 9.30E-03);
		V.set(1, 8, 1.69E-02);
		V.set(2, 8, 1.00E-02);
		V.set(3, 8, 2.34E-02);
		V.set(4, 8, 1.08E-02);
		V.set(5, 8, 1.17E-02);
		V.set(6, 8, 1.05E-02);
		V.set(7, 8, 3.74E-02);
		V.set(8, 8, 5.22E-02);
		V.set(9, 8, 2.74E-02);
		V.set(0, 9, 1.86E-02);
		V.set(1, 9, 2.72E-02);
		V.set(2, 9, 2.44E-02);
		V.set(3, 9, 4.56E-02);
		V.set(4, 9, 2.04E-02);
		V.set(5, 9, 2.29E-02);
		V.set(6, 9, 1.89E-02);
		V.set(7, 9, 2.44E-02);
		V.set(8, 9, 2.74E-02);
		V.set(9, 9, 5.46E-02);
		return V;
	}

	/**
	 * Only printed next to the computed pi in main; no calculation reads it.
	 */
	public DoubleMatrix1D getEquilibriumReturns() {
		DoubleMatrix1D mx = new DenseDoubleMatrix1D(10);
		mx.set(0, .0695);
		mx.set(1, .1009);
		mx.set(2, .0772);
		mx.set(3, .1442);
		mx.set(4, .0841);
		mx.set(5, .0693);
		mx.set(6, .0743);
		mx.set(7, .0864);
		mx.set(8, .0761);
		mx.set(9, .1093);
		return mx;
	}

	/**
	 * The _Risk getters supply the second example in main, which uses l = 3.38 and a 3% target.
	 */
	public DoubleMatrix1D getEquilibriumReturns_Risk() {
		DoubleMatrix1D mx = new DenseDoubleMatrix1D(10);
		mx.set(0, .0552);
		mx.set(1, .0802);
		mx.set(2, .0614);
		mx.set(3, .1145);
		mx.set(4, .0668);
		mx.set(5, .0550);
		mx.set(6, .0590);
		mx.set(7, .0686);
		mx.set(8, .0605);
		mx.set(9, .0868);
		return mx;
	}

	public String[] getAssetNames() {
		return new String[] { "US Large Value", "US Large Growth",
				"US Small Value", "US Small Growth", "EU Large", "EU Small",
				"UK", "Pacific Large", "Pacific Small", "Emerging Mkts", };
	}

	public DoubleMatrix1D getBetas() {
		DoubleMatrix1D betas = new DenseDoubleMatrix1D(10);
		betas.set(0, 5.08E-02);
		betas.set(1, (-9.90E-03));
		betas.set(2, 1.856E-01);
		betas.set(3, 2.547E-01);
		betas.set(4, 2.83E-02);
		betas.set(5, 2.44E-01);
		betas.set(6, 5.16E-02);
		betas.set(7, 6.60E-02);
		betas.set(8, 1.934E-01);
		betas.set(9, 3.565E-01);
		return betas;
	}

	public DoubleMatrix1D getBetas_Risk() {
		DoubleMatrix1D betas = new DenseDoubleMatrix1D(10);
		betas.set(0, -0.0119);
		betas.set(1, -0.1078);
		betas.set(2, 0.1240);
		betas.set(3, 0.1271);
		betas.set(4, -0.0567);
		betas.set(5, 0.1749);
		betas.set(6, -0.0356);
		betas.set(7, -0.0296);
		betas.set(8, 0.1122);
		betas.set(9, 0.2442);
		return betas;
	}

	/**
	 * Reference values only: main prints them under the computed PiS and never feeds them into a
	 * calculation.
	 */
	public DoubleMatrix1D getAdjustedPi() {
		DoubleMatrix1D mx = new DenseDoubleMatrix1D(10);
		mx.set(0, .0695);
		mx.set(1, .1007);
		mx.set(2, .0771);
		mx.set(3, .1439);
		mx.set(4, .0841);
		mx.set(5, .0692);
		mx.set(6, .0743);
		mx.set(7, .0863);
		mx.set(8, .0760);
		mx.set(9, .1091);
		return mx;
	}

	public DoubleMatrix1D getAdjustedPi_Risk() {
		DoubleMatrix1D pi = new DenseDoubleMatrix1D(10);
		pi.set(0, 0.0539);
		pi.set(1, 0.0683);
		pi.set(2, 0.0750);
		pi.set(3, 0.1285);
		pi.set(4, 0.0606);
		pi.set(5, 0.0743);
		pi.set(6, 0.0551);
		pi.set(7, 0.0654);
		pi.set(8, 0.0728);
		pi.set(9, 0.1137);
		return pi;
	}

	public DoubleMatrix1D getReplWeights() {
		DoubleMatrix1D w = new DenseDoubleMatrix1D(10);
		w.set(0, .2648);
		w.set(1, -.4223);
		w.set(2, -.3338);
		w.set(3, .3384);
		w.set(4, -.7260);
		w.set(5, .5646);
		w.set(6, .2067);
		w.set(7, -.2707);
		w.set(8, .1550);
		w.set(9, .2687);
		return w;
	}

	public DoubleMatrix1D getReplWeights_Risk() {
		DoubleMatrix1D w = new DenseDoubleMatrix1D(10);
		w.set(0, 0.2502);
		w.set(1, -0.4513);
		w.set(2, -0.3283);
		w.set(3, 0.3331);
		w.set(4, -0.7514);
		w.set(5, 0.5594);
		w.set(6, 0.1854);
		w.set(7, -0.2933);
		w.set(8, 0.1510);
		w.set(9, 0.2735);
		return w;
	}

	/**
	 * Packs the vector into a 1 x n matrix with a single row, the shape getDelta and getUpdatedPi
	 * take for one replicating portfolio or one beta vector; the 10 betas become one row of 10, so
	 * their loops run once.
	 */
	public DoubleMatrix2D transpose(DoubleMatrix1D vector) {
		return DoubleFactory2D.dense.make(vector.toArray(), 1);
	}

	/**
	 * Computes the risk aversion delta and one beta per replicating portfolio.
	 * <p>
	 * delta = (pi' w_m) / (w_m' V w_m), stored in res[0];
	 * beta_j = (target_j - delta * w_repl_j' V w_m) / (B_j' w_repl_j), stored
	 * in res[j + 1].
	 */
	protected DoubleMatrix1D getDelta(DoubleMatrix1D pi, DoubleMatrix2D V,
			DoubleMatrix1D w_m, DoubleMatrix2D w_repl,
			DoubleMatrix1D target, DoubleMatrix2D B) {
		Algebra algebra = new Algebra();
		// Slot 0 holds the risk aversion and slots 1..k the betas, so with one replicating row res
		// has length 2.
		DoubleMatrix1D res = new DenseDoubleMatrix1D(w_repl.rows() + 1);
		// Both operands are dot products; if w_m' V w_m is zero the double division yields
		// Infinity or NaN instead of throwing.
		double delta = algebra.mult(pi, w_m)
				/ algebra.mult(algebra.mult(V, w_m), w_m);
		res.set(0, delta);

		for (int j = 0; j < w_repl.rows(); j++) {
			// Each beta uses the delta just computed, so delta must be set first; target, B and
			// w_repl each need at least as many entries or rows as w_repl has rows.
			double beta_j = (target.get(j) - delta
					* algebra.mult(algebra.mult(V, w_repl.viewRow(j)), w_m))
					/ algebra.mult(B.viewRow(j), w_repl.viewRow(j));
			res.set(1 + j, beta_j);
		}

		return res;
	}

	/**
	 * Updated equilibrium returns: PiS = pi + sum_j delta[j + 1] * B.viewRow(j).
	 */
	protected DoubleMatrix1D getUpdatedPi(DoubleMatrix1D pi,
			DoubleMatrix2D B, DoubleMatrix1D delta) {
		// Works on a copy so the caller's pi stays unchanged; main still prints pi after computing
		// pis.
		DoubleMatrix1D pis = pi.copy();
		for (int i = 0; i < B.rows(); i++) {
			// Adds delta[i + 1] times row i of B element by element; the +1 skips the risk
			// aversion in slot 0, which does not shift returns.
			pis.assign(B.viewRow(i), PlusMult.plusMult(delta.get(i + 1)));

        }
		return pis;
	}

	/**
	 * Print a vector using the specific DecimalFormat object.
	 */
	protected static String print(DecimalFormat df, DoubleMatrix1D x) {
		// Values are joined by single spaces with none trailing, and an empty vector gives an
		// empty string; with "#.0000", 0.0695 prints as .0695.
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < x.size(); r++) {
			if (r != 0) {
				sb.append(' ');
			}
			sb.append(df.format(x.get(r)));
		}
		return sb.toString();
	}

	/**
	 * Compute black litterman in the exact manner as Krishnan.
	 */
	public static void main(String[] args) {
		DecimalFormat df = new DecimalFormat("#.0000");
		Algebra algebra = new Algebra();
		KrishnanMains bpe = new KrishnanMains();
		bpe.setModifyVariance(false);
		double tau = .05;
		double rfa = 0;
		double l = 4.25;
		DoubleMatrix2D V = bpe.getTestV();
		DoubleMatrix1D w_m = bpe.getMarketWeights();
		DoubleMatrix1D pie = bpe.getEquilibriumReturns();
		String[] assetNames = bpe.getAssetNames();
		// pi is computed from l, rfa, V and w_m; pie is only printed beside it.
		DoubleMatrix1D pi = bpe.reverseOptimize(l, rfa, V, w_m);
		System.out.println("Equilibrium Returns\n" + pie);
		System.out.println("Pi\n" + pi);
		BLViews views = new BLViews(assetNames.length);
		// View weights go long asset 3 and short assets 4 and 5 by 0.78 and 0.22, so they sum to
		// zero.
		DoubleMatrix1D p = new DenseDoubleMatrix1D(assetNames.length);
		/* 1 */p.set(3, 1);
		/* 2 */p.set(4, -.78);
		/* 3 */p.set(5, -.22);
		BLView q1 = new BLView("SMID will outperform Europe", false, 1, p, .08);
		views.add(q1);
		q1.setOmega(0);
		BLResults r = bpe.applyBL(assetNames, V, pi, views, tau, l, w_m, w_m);
		System.out.println("First view " + q1.getName());
		System.out.println(r.toString());

		/*
		 * Side condition: the replicating portfolio has to deliver a return
		 * of 3.63%.
		 */
		DoubleMatrix1D B_mx = bpe.getBetas();
		// Target return for the single replicating portfolio; svec has one entry because transpose
		// yields one replicating row.
		double s = 0.0363;
		DoubleMatrix1D svec = new DenseDoubleMatrix1D(1);
		svec.set(0, s);
		// deltas[0] is the risk aversion and deltas[1] the beta for the portfolio from
		// getReplWeights.
		DoubleMatrix1D deltas = bpe.getDelta(pi, V, w_m, bpe
				.transpose(bpe.getReplWeights()), svec, bpe.transpose(B_mx));
		double delta1 = deltas.get(0);
		double delta2 = deltas.get(1);
		System.out.println("Deltas " + df.format(delta1) + ", "
				+ df.format(delta2));

		DoubleMatrix1D pis = bpe.getUpdatedPi(pi, bpe.transpose(B_mx), deltas);
		System.out.println("PiS is\t\t\t" + print(df, pis));
		System.out.println("Adjusted Pi should be\t"
				+ print(df, bpe.getAdjustedPi()));

		// The view's exposure is p·B_mx = 0.2547 - 0.78*0.0283 - 0.22*0.244 ≈ 0.1789, so its
		// return drops by about 0.1789 times delta2.
		q1.setEr(q1.getEr() - delta2 * algebra.mult(p, B_mx));
		// The second pass uses the shifted pis and the solved delta1 in place of l.
		BLResults r2 = bpe.applyBL(assetNames, V, pis, views, tau, delta1, w_m,
				w_m);
		System.out.println("First view " + q1.getName());
		System.out.println(r2.toString());

		System.out.println();
		System.out.println("Now as laid out in Risk magazine");
		// The second example reuses V, w_m, tau and rfa but resets l and recomputes pi.
		l = 3.38;
		pie = bpe.getEquilibriumReturns_Risk();
		pi = bpe.reverseOptimize(l, rfa, V, w_m);
		System.out.println("Equilibrium Returns\n" + pie);
		System.out.println("Pi\n" + pi);

		DoubleMatrix1D w_replicating_mx = bpe.getReplWeights_Risk();
		DoubleMatrix1D betas = bpe.getBetas_Risk();
		// svec is reused; only its single target changes, to 3%.
		svec.set(0, .03);
		DoubleMatrix1D d = bpe.getDelta(pi, V, w_m, bpe
				.transpose(w_replicating_mx), svec, bpe.transpose(betas));
		delta1 = d.get(0);
		delta2 = d.get(1);

		System.out.println("******************\nResults from the paper");
		System.out.println("\nDeltas computed");
		System.out.println("Should match 3.38 and 0.11");
		System.out.println("delta= " + df.format(delta1) + ", delta1= "
				+ df.format(delta2));

		System.out.println("\nSome statistics on returns/updated returns");
		System.out.println("Pi is\t\t\t" + print(df, pi));
		pis = bpe.getUpdatedPi(pi, bpe.transpose(betas), d);
		System.out.println("PiS is\t\t\t" + print(df, pis));
		System.out.println("Adjusted Pi should be\t"
				+ print(df, bpe.getAdjustedPi_Risk()));

		System.out.println("\nReturn of portfolios");
		// Dot products of the replicating weights with pi and with pis, showing how far
		// getUpdatedPi moved that portfolio's return.
		System.out.println("Replicating return is " + df.format(algebra.mult(pi, w_replicating_mx)));
		System.out.println("Replicating updated return is " + df.format(algebra.mult(pis, w_replicating_mx)));

		BLViews views_2 = new BLViews(assetNames.length);
		// These ten weights sum to 0.0001, close to zero, and assets 6 and 9 get no weight.
		DoubleMatrix1D q2_x = new DenseDoubleMatrix1D(assetNames.length);
		/* 1 */q2_x.set(0, -0.3165);
		/* 2 */q2_x.set(1, -0.3364);
		/* 3 */q2_x.set(2, 0.3643);
		/* 4 */q2_x.set(3, 0.3330);
		/* 5 */q2_x.set(4, -0.1655);
		/* 6 */q2_x.set(5, 0.1370);
		/* 7 */q2_x.set(6, 0);
		/* 8 */q2_x.set(7, -0.1815);
		/* 9 */q2_x.set(8, 0.1657);
		/* 10*/q2_x.set(9, 0);
		BLView q2 = new BLView("SMID will outperform Europe", false, 1, q2_x, .0304);
		views_2.add(q2);
		q2.setOmega(0);

		// As in the first example's second pass, the view is applied to the updated pis with
		// delta1 as risk aversion.
		BLResults r3 = bpe.applyBL(assetNames, V, pis, views_2, tau, delta1,
				w_m, w_m);
		System.out.println("First view " + q2.getName());
		System.out.println(r3.toString());
	}

}
