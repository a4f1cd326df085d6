/*
 * Builds an entropy frontier across the range of asset returns. For each target return,
 * solveForReturn takes a starting portfolio from InteriorPointsReturn and sets the risk budget _f
 * to a multiple of that portfolio's variance. It then runs the inherited solvePoint loop under
 * return, full-investment and non-negativity constraints. solve steps the target through evenly
 * spaced midpoints and keeps only the results that hit their target. Every call on one instance
 * reads and writes the shared _f.
 */
package org.velmerex.optimization.entropy;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.linalg.Algebra;

import java.util.ArrayList;
import java.util.List;

import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.InteriorPointsReturn;
import org.velmerex.optimization.ProgressIndicator;
import org.velmerex.optimization.SolvedPoint;
import org.velmerex.optimization.Solver;
import org.velmerex.utilities.Statistics;

public class EntropyReturn extends EntropyInteriorPointsSolver implements Solver {
	/**
	 * Multiplier applied to the starting portfolio's variance to form _f; the value passed to
	 * super is overwritten in solveForReturn before each solve.
	 */
	private double _pct;

	public EntropyReturn(DoubleMatrix1D er, DoubleMatrix2D V, double pct) {
		super(er, V, pct);
		_pct  = pct;
	}
	
	@Override
	public List<SolvedPoint> solve(final List<Constraint> constraints,
			final ProgressIndicator indicator) {
		
		List<SolvedPoint> solvedPoints = new ArrayList<SolvedPoint>();
		int numberOfAssets = _er.size();
		Algebra algebra = new Algebra();
		// The bounds start outside any return, so the first one sets both.
		double smallestReturn = Double.POSITIVE_INFINITY, largestReturn = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < numberOfAssets; i++) {
			if (smallestReturn > _er.get(i)) {
				smallestReturn = _er.get(i);
			}
			if (largestReturn < _er.get(i)) {
				largestReturn = _er.get(i);
			}
		}
		int progress = 0;
		if (null != indicator) {
			// One step per target plus the starting 0 fits within 102.
			indicator.setMaximum(102);
			indicator.setMinimum(0);
			indicator.setValue(progress);
		}
		int numberOfIntervals = 101;
		// Example: returns from 0.01 to 0.03 give delta = 0.02/101 ≈ 0.000198, so the targets are
		// the 101 interval midpoints, from about 0.010099 upward, never the extremes themselves.
		// If all returns are equal, delta is 0 and no target is tried.
		double delta = (largestReturn - smallestReturn) / numberOfIntervals;
		double expectedReturn = smallestReturn + delta/2;
		while (expectedReturn < largestReturn) {
			if (null != indicator) {
				indicator.setValue(++progress);
			}
			try {
				DoubleMatrix1D X = solveForReturn(expectedReturn, constraints);
				double check = algebra.mult(X, _er);
				double acceptableError = 0.00001d;
				// A solution whose return misses the target by more than 1e-5 is dropped without a
				// message.
				if (!(Math.abs(check - expectedReturn) > acceptableError)) {
					addPoint(solvedPoints, X);
				}
			} catch (IllegalArgumentException iae) {
				System.out.println("Matrix is singular for return " + expectedReturn);
			} catch (Exception re) {
				re.printStackTrace();
			}
			expectedReturn += delta;
		}
		return solvedPoints;
	}

	/**
	 * Solves for the maximum entropy portfolio with the given expected return.
	 * 
	 * @param r
	 * @param portfolioConstraints
	 * @return the portfolio weights
	 */
	public DoubleMatrix1D solveForReturn(double r, List<Constraint> portfolioConstraints) {
		
		List<Constraint> constraints = new ArrayList<Constraint>();
		
		final int numF = _er.size();
		Algebra algebra = new Algebra();
		DoubleMatrix1D zero = _er.copy();
		zero.assign(0);
		
		InteriorPointsReturn ipr = new InteriorPointsReturn(_er, _V);
		DoubleMatrix1D x0 = ipr.solveForReturn(r, portfolioConstraints); // We know the port has a return of r, but is it the minimum risk?
		double minVariance = algebra.mult(algebra.mult(_V, x0), x0);
		// Example: pct 1.5 and variance 0.0004 give f = 0.0006, the bound that algorithm measures
		// the slack f − xᵀVx against.
		setF(_pct * minVariance);
		double mu = Statistics.annualizeMean(algebra.mult(x0, _er));
		System.out.println("Return is " + mu + ", " + Statistics.annualizeMean(r) + ", Min V = " + Statistics.annualizeStdDev(Math.sqrt(minVariance)) + ", f = " + Statistics.annualizeStdDev(Math.sqrt(_f)));
		
		constraints.add(new Constraint(_er.copy(), r, Constraint.Type.EqualTo));

		DoubleMatrix1D g = new DenseDoubleMatrix1D(numF);
		g.assign(1);
		constraints.add(new Constraint(g, 1, Constraint.Type.EqualTo));

		// x > 0
		for (int i = 0; i < numF; i++) {
			g = new DenseDoubleMatrix1D(numF);
			g.set(i, 1);
			// A GreaterThan row with rhs 0 goes into G unchanged and bounds this weight below by
			// zero.
			constraints.add(new Constraint(g, 0, Constraint.Type.GreaterThan));
		}

		// Add portfolio specific constraints...
		for (int i = 0; i < portfolioConstraints.size(); i++) {
			constraints.add(portfolioConstraints.get(i));
		}
		
		double threshold = 0.000001;
		// The multipliers start at miu divided by each weight and slack of x0, so the solve begins
		// from x0 itself.
		EVector lastVector = solvePoint(-1, zero, constraints, _V, threshold, x0);
		return lastVector.getX();
	}
	
}
