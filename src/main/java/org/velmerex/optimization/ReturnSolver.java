package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ReturnSolver extends ActiveSetSolver implements Solver {

	DoubleMatrix1D e_rx = null;
	DoubleMatrix2D V = null; // covariance matrix

	/**
	 * 
	 * @param e_rx -- expected asset returns
	 * @param V -- covariance matrix
	 */
	public ReturnSolver(DoubleMatrix1D e_rx, DoubleMatrix2D V) {
		this.e_rx = e_rx; 
		this.V = V; 
	}



	@Override
	public List<SolvedPoint> solve(List<Constraint> constraints, ProgressIndicator progress) {

		int n = e_rx.size(); // n = # assets
		List<SolvedPoint> result = new ArrayList<SolvedPoint>();

		int progVal = 0; 
		if (progress != null) {
			progress.setMaximum(202);
			progress.setMinimum(0);
			progress.setValue(progVal);
			progress.setIndeterminate(false);
		}

		// find the range of expected returns
		double minReturn = Double.POSITIVE_INFINITY;
		double maxReturn = Double.NEGATIVE_INFINITY;
		for(int i = 0; i < n; i++) {
			if(minReturn > e_rx.get(i)) 
				minReturn = e_rx.get(i);
			if(maxReturn < e_rx.get(i)) 
				maxReturn = e_rx.get(i);

		}

		// With 201 steps and targets starting half a step above the minimum, the loop runs 201
		// times, e.g. returns 0.02..0.12 give increment 0.0004975 and targets 0.02025 to 0.11975;
		// the progress maximum of 202 leaves headroom above that count.
		double increment = (maxReturn - minReturn) / 201d; // completely arbitrary resolution
		double targetReturn = minReturn + increment / 2; // do NOT include endpoints



		// If all expected returns are equal the increment is 0 and the first target equals the
		// maximum, so the loop body never runs and an empty list is returned.
		while (targetReturn < maxReturn) {
			if (progress != null) {
				progVal++;
				progress.setValue(progVal);
			}

			DoubleMatrix1D solution = solveForReturn(targetReturn, constraints);
			// Targets the constraints make infeasible yield null and are skipped, so the result
			// can hold fewer than 201 points.
			if (solution != null) {
				SolvedPoint point = makePoint(4.0, solution, e_rx, V);
				result.add(point);
			}
			targetReturn += increment;
		}

		
		return result;
	}


	/**
	 * Given the target return, find the portfolio with minimum variance that meets
	 * all the other constraints.
	 * @param targetReturn
	 * @param constraints -- all the other constraints
	 * @return the solved weights, or null if no solution was found
	 */
	public DoubleMatrix1D solveForReturn(double targetReturn, List<Constraint> constraints) {
		int n = e_rx.size(); // n = # assets

		// build the constraints.  Keep careful track of what the constraints are!
		List<Constraint> actualConstraints = new ArrayList<Constraint>(n+2);
		Set<Integer> equalityIndices = new HashSet<Integer>(); // equality constraints

		TreeSet<Integer> sortedIndices = new TreeSet<Integer>();
		Set<Integer> inequalityIndices = new HashSet<Integer>();

		// add the sum-to-1 constraint
		DoubleMatrix1D coeffs = new DenseDoubleMatrix1D(n);
		coeffs.assign(1);
		actualConstraints.add(new Constraint(coeffs, 1, Constraint.Type.EqualTo));
		// Index 0 and index 1 are fixed positions: the sum-to-1 row and the target-return row
		// always come first, ahead of the bounds and caller constraints.
		equalityIndices.add(new Integer(0));

		// add the constraint forcing the return to be exactly the targetReturn
		coeffs = new DenseDoubleMatrix1D(n);
		for (int i=0; i<n; i++) {
			coeffs.set(i, e_rx.get(i));
		}
		actualConstraints.add(new Constraint(coeffs, targetReturn, Constraint.Type.EqualTo));
		equalityIndices.add(new Integer(1));

		// add default lower bounds of 0
		for (int i=0; i<n; i++) {
			coeffs = new DenseDoubleMatrix1D(n);
			coeffs.set(i, 1);
			Constraint c = new Constraint(coeffs, 0, Constraint.Type.GreaterThan);
			// The index is taken before adding, so it equals the new constraint's position in the
			// list.
			int index = actualConstraints.size();
			actualConstraints.add(c);
			inequalityIndices.add(new Integer(index));
		}

		// copy all other constraints to the actual constraints
		for (int i=0; i<constraints.size(); i++) {
			Constraint c = constraints.get(i);
			int index = actualConstraints.size();
			// EqualTo constraints join the equalities, all others the inequalities; sortedIndices
			// stays empty here.
			actualConstraints.add(c);
			if (Constraint.Type.EqualTo.equals(c.getType()))
				equalityIndices.add(new Integer(index));
			else
				inequalityIndices.add(new Integer(index));
		}

		List<Constraint> optConstraints = cleanConstraints(actualConstraints, equalityIndices, sortedIndices, inequalityIndices); 
		

		// solve for single targetReturn
		return solveSingle(e_rx, V, optConstraints, equalityIndices, sortedIndices, inequalityIndices);
	}

	
	/**
	 * Walk through the constraints and drop redundant ones: of two constraints with the same
	 * coefficients and type, the looser inequality is removed.
	 * The index sets are rewritten to point at the positions in the returned list.
	 */
	protected List<Constraint> cleanConstraints(List<Constraint> constraints,
			Set<Integer> equalityIndices,
			Set<Integer> sortedIndices,
			Set<Integer> inequalityIndices) {


		// The index sets are copied before clearing because they are rebuilt in place to match
		// positions in the filtered list.
		Set<Integer> oldEqualityIndices = new HashSet<Integer>(equalityIndices);
		Set<Integer> oldSortedIndices = new HashSet<Integer>(sortedIndices);
		Set<Integer> oldInequalityIndices = new HashSet<Integer>(inequalityIndices);
		equalityIndices.clear();
		sortedIndices.clear();
		inequalityIndices.clear();


		// first clean up the matrix
		// we do this to ensure there are no redundant constraints
		List<Constraint> results = new ArrayList<Constraint>();
		// we do this inefficiently
		for (int i=0; i<constraints.size(); i++) {
			Constraint c = constraints.get(i);
			boolean passes = true;
			for (int j=0; j<constraints.size(); j++) {
				if (i == j) {
					continue;
				}

				Constraint c2 = constraints.get(j);
				// Two inequalities with identical coefficients, type and rhs both pass, so exact
				// duplicates are kept; EqualTo constraints are never dropped.
				if (c.getCoefficients().equals(c2.getCoefficients()) && c.getType().equals(c2.getType())) {				
					if(Constraint.Type.GreaterThan.equals(c.getType())) {
						if(c.getRhs() < c2.getRhs()) 
							passes = false; // keep the largest > bound
					} else if(Constraint.Type.LessThan.equals(c.getType())) {
						if(c.getRhs() > c2.getRhs()) 
							passes = false; // keep the smallest < bound
					}
				}
			}

			if (passes) {
				// if we pass the constraint along, make sure our sets point to the correct indices
				if(oldEqualityIndices.contains(i))
					equalityIndices.add(results.size());
				else if(oldSortedIndices.contains(i))
					sortedIndices.add(results.size());
				else if (oldInequalityIndices.contains(i))
					inequalityIndices.add(results.size());
				
				results.add(c);
			}
		}

		return results;
	}




	protected void initialGuess(DoubleMatrix1D initialGuess, DoubleMatrix1D e_r, double targetReturn) {
		// a two-asset mix of the lowest and highest returning assets is computed first,
		// but the guess is then overwritten with equal weights

		double minAssetReturn = Double.POSITIVE_INFINITY;
		int minAssetIndex = -1;
		double maxAssetReturn = Double.NEGATIVE_INFINITY;
		int maxAssetIndex = -1;
		for(int i = 0; i < e_r.size(); i++) {
			if(minAssetReturn > e_r.get(i)) {
				minAssetReturn = e_r.get(i);
				minAssetIndex = i;
			}

			if(maxAssetReturn < e_r.get(i)) {
				maxAssetReturn = e_r.get(i);
				maxAssetIndex = i;
			}
		}

		// Divides by zero when the lowest and highest returns coincide.
		double b = (targetReturn - minAssetReturn) / (maxAssetReturn - minAssetReturn);
		double a = 1.0 - b;

		initialGuess.assign(0.0);
		initialGuess.set(minAssetIndex, a);
		initialGuess.set(maxAssetIndex, b);

		// Only this equal-weight assignment survives, e.g. four assets get 0.25 each, and it
		// ignores targetReturn.
		initialGuess.assign(0.0);
		initialGuess.assign(1.0 / e_r.size());
	}
}
