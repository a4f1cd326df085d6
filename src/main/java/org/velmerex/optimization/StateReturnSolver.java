package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class can be used to compute the efficient frontier from
 * the returns on the states. See "The Application of Quadratic 
 * Optimization Techniques to Contingent Claims Analysis" for details.
 */
public class StateReturnSolver extends ActiveSetSolver implements Solver {

	DoubleMatrix1D e_rx;
	DoubleMatrix2D sV;

	/**
	 * Creates a new StateReturnSolver. The solver needs the expected returns (e_rx)
	 * and the covariance matrix as inputs.
	 * 
	 * @param e_rx - the expected returns
	 * @param sV  - the covariance matrix of returns
	 */
	public StateReturnSolver(DoubleMatrix1D e_rx, DoubleMatrix2D sV) {
		super();
		this.e_rx = e_rx;
		this.sV = sV;
	}

	
    /**
     * Traces the frontier by fixing a target return at each step and solving with budget, return
     * and long-only constraints plus the user's constraints.
     */
    public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator pI) {
		DoubleMatrix1D f = e_rx.copy();
		final int numRiskyAssets = f.size(); // risky assets

		List<SolvedPoint> result = new ArrayList<SolvedPoint>();
		Algebra alg = new Algebra();

		DoubleMatrix1D unitVector = new DenseDoubleMatrix1D(numRiskyAssets);
		// r0 is the equal-weight return, where the sweep begins.
		unitVector.assign(1.0/numRiskyAssets);
		double r0 = alg.mult(unitVector, f);
		double rmax = 0;
		for (int i=0;i<numRiskyAssets;i++) {
			if (rmax<e_rx.get(i))
				rmax = e_rx.get(i);
		}

		// tick off a progress indicator
		int progress = 0;
		if (pI != null) {
			pI.setMaximum(202);
			pI.setMinimum(0);
			pI.setValue(progress);
			pI.setIndeterminate(false);
		}

		// Up to 101 steps of (rmax - r0)/101, each starting at its midpoint. This stays within the
		// progress maximum of 202.
		final int max_points = 101*2;
		final int guessResultCount = numRiskyAssets + 2;

		// step the target return from the equal-weight return up to rmax
		final double delta = (rmax-r0) / (max_points/2.D);
		// When rmax <= r0, for instance when all returns are equal, the loop never runs and the
		// list comes back empty.
		for (double ret=r0+delta/2.D; ret<rmax; ret+=delta) {
			// tick off a progress indicator
			if (pI != null) pI.setValue(progress++);

			// constraint sets for this target return
			List<Constraint> allConstraints =  new ArrayList<Constraint>(guessResultCount);
			Set<Integer> equalityConstraintIDs = new HashSet<Integer>();
			TreeSet<Integer> inactiveEqualityConstraintIDs = new TreeSet<Integer>();
			Set<Integer> inequalityConstraintIDs = new HashSet<Integer>();

			// Residual constraint
			final DoubleMatrix1D res = new DenseDoubleMatrix1D(numRiskyAssets);
			res.assign(1);
			allConstraints.add(new Constraint(res, 1, Constraint.Type.EqualTo));
			// Id 0 is the budget equality sum(x) = 1, and id 1 is the target-return equality.
			equalityConstraintIDs.add(0);

			// Expected return constraint
			final DoubleMatrix1D e_rxx = new DenseDoubleMatrix1D(numRiskyAssets);
			for (int i=0;i<numRiskyAssets; i++) {
				e_rxx.set(i, e_rx.get(i));
			}
			allConstraints.add(new Constraint(e_rxx, ret, Constraint.Type.EqualTo));
			equalityConstraintIDs.add(1);

			// Long only constraint
			for (int i=0;i<numRiskyAssets; i++) {
				final DoubleMatrix1D lc = new DenseDoubleMatrix1D(numRiskyAssets);
				lc.set(i, 1);
				Constraint c = new Constraint(lc, 0, Constraint.Type.GreaterThan);
				int index = allConstraints.size();
				allConstraints.add(c);
				// Inequality ids follow the equalities, in list order: first the long-only bounds,
				// then the user constraints.
				inequalityConstraintIDs.add(index);
			}

			// User constraints: EqualTo ones join the equalities
			for (int i=0; i<constraints.size(); i++) {
				Constraint c = constraints.get(i);
				int index = allConstraints.size();
				allConstraints.add(c);
				if (Constraint.Type.EqualTo.equals(c.getType()))
					equalityConstraintIDs.add(index);
				else
					inequalityConstraintIDs.add(index);
			}

			DoubleMatrix1D x = solveSingle(f, sV, allConstraints, equalityConstraintIDs, inactiveEqualityConstraintIDs, inequalityConstraintIDs);

			// ensure a solution was found
			if (x != null) {
				// convert the point to an actual result
				SolvedPoint sp = makePoint(4, x, e_rx, sV);
				result.add(sp);
			}
		}

		return result;
	}


	// Use a simple initial guess based on the coords closest to the target point.
	protected void initialGuess(DoubleMatrix1D x, DoubleMatrix1D f, double ret) {
		// The sentinels assume every f lies below 10000 and at least one is above 0. Otherwise an
		// index stays -1 and set throws.
		double minF = 10000; int iMin=-1;
		double maxF = 0;     int iMax=-1;
		for (int i=0; i<f.size(); i++) {
			if (minF>f.get(i)) {
				minF = f.get(i);
				iMin=i;
			}
			if (maxF<f.get(i)) {
				maxF = f.get(i);
				iMax=i;
			}
		}

		// Linearly mixes the cheapest and richest assets to hit ret. With minF 0.01, maxF 0.03 and
		// ret 0.02, each gets 0.5.
		double wMax = (ret-minF)/(maxF-minF);
		double wMin = 1.D-wMax;
		x.assign(0);
		x.set(iMin, wMin);
		x.set(iMax, wMax);

	}

	/**
	 * Builds a point whose return is measured relative to the equal-weight portfolio.
	 * Useful because, in some cases, f and V are not actually the expected/historical
	 * returns and variance of returns.
	 */
	protected SolvedPoint makePointF(double alloc, DoubleMatrix1D x, DoubleMatrix1D f, DoubleMatrix2D V) {
		Algebra a = new Algebra();
		int size = f.size();

		// note x == [weights, langrage-multipliers]. Take the first n vars for the weights
		// end is exclusive
		double r = a.mult(x.viewPart(0, size), f);
		// subtract the return of the equal-weight portfolio
		DoubleMatrix1D u = new DenseDoubleMatrix1D(size);
		u.assign(1.D/size);
		r = r - a.mult(u, f);

		// Only the weights enter the variance w'Vw.
		double rx2 = a.mult(x.viewPart(0, size), a.mult(V,x.viewPart(0, size)));
		// Negatives from rounding are clamped to zero so that sqrt stays real.
		if (rx2<0) rx2=0.D;
		double rx = Math.sqrt(rx2);
		if (Double.isNaN(rx)) throw new RuntimeException("Blow out");
		SolvedPoint sp = new SolvedPoint(r, rx, alloc, x.viewPart(0, size).toArray());
		return sp;

	}

}
