package org.velmerex.optimization.diversified;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.SolvedPoint;
import org.velmerex.utilities.Statistics;

/**
 * Class to solve the diversified portfolio optimization problem using a primal,
 * primal/dual, or interior points approach.
 */
public class DivInteriorPointsSolver {

	/**
	 * Upper bound on x·x. The slack w2 is computed as _f minus x·x.
	 */
	double _f; // factor to use for the diversification constraint 
	DoubleMatrix1D _er;     //Expected returns of assets
	DoubleMatrix2D _V;      //Covariance matrix of assets

	protected DecimalFormat df = new DecimalFormat("#.###");

	/**
	 * Constructor. Create the solver object with the historical rates of
	 * return (expected returns) and historical covariance matrix for the 
	 * assets in the portfolio.
	 *
	 * @param er Expected rates of returns for the assets in the portfolio
	 * @param V Historical covariance matrix
	 * @param f factor to use for the diversification constraint
	 */
	public DivInteriorPointsSolver(DoubleMatrix1D er, DoubleMatrix2D V, double f) {
		_er = er;
		_V = V;
		_f = f;
	}

	/**
	 * Extract the equality constraints from the list of constraints and build
	 * a matrix to represent them.
	 * @param cons Complete list of constraints (equality and inequality)
	 * @return A matrix representing the equality constraints
	 */
	protected DoubleMatrix2D getEqualityConstraints(List<Constraint> cons) {

		// determine the max number of equality constraints and the maximum number
		// of variables present among the constraints
		int maxConsCount = 0;
		int max = 0;
		Set<Constraint> consSet = new HashSet<Constraint>(); // track which ones went into the matrix

		for (Iterator<Constraint> it = cons.iterator(); it.hasNext();) {
			Constraint c = it.next();
			if (Constraint.Type.EqualTo.equals(c.getType())) {
				maxConsCount++;
				max = c.getCoefficients().size();
				consSet.add(c);
			}
		}

		DoubleMatrix2D Amat = null;

		// Returns null when no EqualTo constraints exist or their coefficient vectors are empty.
		if (maxConsCount > 0 && max > 0) {
			//construct matrix A from the coefficients of cons
			Amat = new DenseDoubleMatrix2D(maxConsCount, max);

			int i = 0;
			for (Iterator<Constraint> it = consSet.iterator(); it.hasNext();) {
				Constraint con = it.next();
				DoubleMatrix1D coef = con.getCoefficients();

				for (int j = 0; j < coef.size(); j++) {
					Amat.set(i, j, coef.get(j));
				}
				i++;
			}
		}

		return Amat;
	}

	/**
	 * Extract the right hand sides of the equality constraints and save them
	 * to a vector. The left hand sides and coefficients are stored separately
	 * and must have the same order as the right hand sides.
	 * @param cons List of constraints holding the right hand sides
	 * @return Vector storing the right hand sides of the equality constraints
	 */
	protected DoubleMatrix1D generate_b(List<Constraint> cons) {

		// determine the max number of equality constraints
		int maxConsCount = 0;
		Set<Constraint> consSet = new HashSet<Constraint>(); // track which ones went into the matrix

		for (Iterator<Constraint> it = cons.iterator(); it.hasNext();) {
			Constraint c = it.next();
			if (Constraint.Type.EqualTo.equals(c.getType())) {
				maxConsCount++;
				consSet.add(c);
			}
		}

		DoubleMatrix1D b = null;

		if (maxConsCount > 0) {
			//construct vector b from the RHS of cons
			b = new DenseDoubleMatrix1D(maxConsCount);

			int i = 0;
			for (Iterator<Constraint> it = consSet.iterator(); it.hasNext();) {
				Constraint con = it.next();
				b.set(i, con.getRhs());
				i++;
			}
		}

		return b;
	}

	/**
	 * Extract the inequality constraints from the list of constraints and build
	 * a matrix to represent them.
	 * @param allConstraints Complete list of constraints (equality and inequality)
	 * @return A matrix representing the inequality constraints
	 */
	protected DoubleMatrix2D getInequalityConstraints(List<Constraint> allConstraints) {

		// determine the max number of inequality constraints and the maximum
		// number of variables present among the constraints
		int maxConsCount = 0;
		int max = 0;
		Set<Constraint> consSet = new HashSet<Constraint>(); // track which ones went into the matrix
		List<Constraint> consList = new ArrayList<Constraint>(); // need to preserve order between the LHS, RHS, and coefficients so we don't use a set

		for (Iterator<Constraint> it = allConstraints.iterator(); it.hasNext();) {
			Constraint c = it.next();
			// Any type other than EqualTo is treated as an inequality. Duplicate constraints are
			// placed only once in consList.
			if (!Constraint.Type.EqualTo.equals(c.getType())) {
				maxConsCount++;
				max = c.getCoefficients().size();
				if (!consSet.contains(c)) {
					consSet.add(c);
					consList.add(c);
				}
			}
		}

		DoubleMatrix2D Cmat = null;

		if (maxConsCount > 0 && max > 0) {
			//construct matrix C from the coefficients of cons
			Cmat = new DenseDoubleMatrix2D(maxConsCount, max);

			int i = 0;
			for (Iterator<Constraint> it = consList.iterator(); it.hasNext();) {
				Constraint con = it.next();
				DoubleMatrix1D coef = con.getCoefficients();

				for (int j = 0; j < coef.size(); j++) {
					// the standard form of this problem uses greater than constraints.
					if (Constraint.Type.GreaterThan.equals(con.getType())) {
						Cmat.set(i, j, coef.get(j));
					} else if (Constraint.Type.LessThan.equals(con.getType())) {
						// LessThan rows are negated so that every row reads C·x >= d. For example,
						// x1 + x2 <= 1 becomes -x1 - x2 >= -1. generate_d negates the right hand
						// side to match.
						Cmat.set(i, j, -coef.get(j));
					}
				}
				i++;
			}
		}

		return Cmat;
	}

	/**
	 * Extract the right hand sides of the inequality constraints and save them
	 * to a vector. The left hand sides and coefficients are stored separately
	 * and must have the same order as the right hand sides.
	 * @param cons List of constraints holding the right hand sides
	 * @return d Vector of the right hand sides for the inequality constraints
	 */
	protected DoubleMatrix1D generate_d(List<Constraint> cons) {

		// determine the max number of inequality constraints and the maximum
		// number of variables present among the constraints
		int maxConsCount = 0;
		Set<Constraint> consSet = new HashSet<Constraint>(); // track which ones went into the matrix
		List<Constraint> consList = new ArrayList<Constraint>(); // same order as the rows of the inequality matrix

		for (Iterator<Constraint> it = cons.iterator(); it.hasNext();) {
			Constraint c = it.next();
			if (!Constraint.Type.EqualTo.equals(c.getType())) {
				maxConsCount++;
				if (consSet.add(c)) {
					consList.add(c);
				}
			}
		}

		DoubleMatrix1D d = null;

		//construct vector d from the RHS of cons
		if (maxConsCount > 0) {
			d = new DenseDoubleMatrix1D(maxConsCount);

			int i = 0;
			for (Iterator<Constraint> it = consList.iterator(); it.hasNext();) {
				Constraint con = it.next();

				if (Constraint.Type.GreaterThan.equals(con.getType())) {
					d.set(i, con.getRhs());
				} else if (Constraint.Type.LessThan.equals(con.getType())) {
					// Rows follow the same first-seen order as getInequalityConstraints, so row i
					// of d pairs with row i of C.
					d.set(i, -con.getRhs());
				}

				i++;
			}
		}

		return d;
	}

	/**
	 * Solve the portfolio optimization problem using the primal method with 
	 * interior points.
	 * @param maxOrMin 1 to maximize or -1 to minimize; it signs the system matrices
	 * @param rStart Expected returns used for the right hand side of the system
	 * @param allConstraints Complete list of constraints (equality and inequality)
	 * @param rEnd Not used
	 * @param V Covariance matrix
	 * @param tol Step size below which the iteration stops
	 * @return The solved point
	 */
	protected DVector solvePoint(int maxOrMin, DoubleMatrix1D rStart, List<Constraint> allConstraints, double rEnd,
			DoubleMatrix2D V, double tol) {

		// Start the target duality at 0.1 and shrink it by a factor of at
		// least 0.9 every iteration.
		double mu = 0.1;

		int n = rStart.size(); //number of assets 

		//Constants to be passed to the Algorithm
		double negOne = -1.d;
		Mult negator = Mult.mult(negOne);

		//Getting an Equality matrix from all constraints
		DoubleMatrix2D A = getEqualityConstraints(allConstraints);

		//Getting an inequality matrix from all constraints
		DoubleMatrix2D C = getInequalityConstraints(allConstraints);

		//Get b and d
		DoubleMatrix1D b = generate_b(allConstraints);
		DoubleMatrix1D d = generate_d(allConstraints);		
		// A list without equalities, or without inequalities, gives empty blocks in their place.
		if (A == null) {
			A = new DenseDoubleMatrix2D(0, n);
			b = new DenseDoubleMatrix1D(0);
		}
		if (C == null) {
			C = new DenseDoubleMatrix2D(0, n);
			d = new DenseDoubleMatrix1D(0);
		}
		int m = A.rows();
		int l = C.rows();
		
		// Set up an initial guess for the initial feasible points
		DVector pt = initialGuess(maxOrMin, mu, m, C, d);

		// Set up the LHS and RHS of the matrix equation.
		DMatrix M_LHS = new DMatrix(1, maxOrMin, m, l, n);
		M_LHS.setU(A);
		M_LHS.setV(C);

		DMatrix M_RHS = new DMatrix(2, maxOrMin, m, l, n);
		M_RHS.setU(A);
		M_RHS.setV(C);

		DConsVector k = new DConsVector(m, l, n);
		// The x part of the constant vector is the negated expected returns.
		k.setX(rStart.copy().assign(negator)); // RHS of the return constraints
		k.setY0(b); // grab RHS of the equality constraint
		k.setY1(d); // grab RHS of the inequality constraints
		k.setY2(_f); // multiplier for the diversification constraint

		int count = 0;

		// The loop ends when algorithm returns 0, because min(0.9*mu, 0) is 0, or after 100
		// passes. mu falls at least as fast as 0.1, 0.09, 0.081 and so on.
		while (mu > 0 && count < 100) {
			double newMu = algorithm(maxOrMin, V, pt, M_LHS, M_RHS, k, mu, C, d, tol);

			// reduce the duality from the last one
			mu = Math.min(0.9 * mu, newMu);
			count++;
		}

		return pt;
	}

	/**
	 * Runs one Newton step on the augmented LaGrangian and moves the portfolio
	 * vector along the computed direction.
	 *
	 * @param maxOrMin 1 to maximize or -1 to minimize; it signs the centering terms
	 * @param V Covariance matrix
	 * @param vector Current point, updated in place
	 * @param M_LHS Matrix of the left hand side of the system
	 * @param M_RHS Matrix used to build the right hand side of the system
	 * @param k Constant part of the right hand side
	 * @param mu Target duality
	 * @param C Inequality constraint matrix
	 * @param d Right hand sides of the inequality constraints
	 * @param tol Step size below which the iteration stops
	 * @return The new duality gap, or 0 to stop iterating
	 */
	protected double algorithm(int maxOrMin, DoubleMatrix2D V, DVector vector, DMatrix M_LHS, DMatrix M_RHS, DConsVector k,
			double mu, DoubleMatrix2D C, DoubleMatrix1D d, double tol) {

		Algebra alg = new Algebra();

		double one = 1.d;
		PlusMult plusEquals = PlusMult.plusMult(one);

		int nAssets = vector.getX().size();
		int m = vector.getY0().size();
		int l = vector.getY1().size();

		// w2 = f - x * x(tr)
		// y2 = mu / w2
		double w2Val = _f - vector.xDotProduct();

		// w2 is recomputed from the current weights each step, and y2 = mu / w2 keeps the product
		// y2·w2 equal to mu.
		vector.setW2(w2Val);
		vector.setY2(mu / w2Val);

		M_LHS.setQ(V, vector);
		M_LHS.setY1(vector);
		M_LHS.setY2(vector);
		M_LHS.setW1(vector);
		M_LHS.setW2(vector);
		M_LHS.setX(vector);
		M_LHS.setZ(vector);

		// Assign M_RHS
		M_RHS.setQ(V, vector);
		M_RHS.setY1(vector);
		M_RHS.setY2(vector);
		M_RHS.setX(vector);

		// With centering false, sigma is 1 and the predictor/corrector block below is skipped.
		boolean centering = false;

		// Centering constraint
		double sigma = centering ? 0 : 1;

		// Z
		k.setZ(sigma * mu);

		// W 
		k.setW1(sigma * mu * -maxOrMin);
		k.setW2(sigma * mu * -maxOrMin);

		double oneMinusMu = 1.d - mu;
		// Solve matrix eq: delta_x*M = n_M_RHS

		DoubleMatrix1D matVal = alg.mult(M_RHS.get(), vector.get()).assign(k.get(), plusEquals);

		// alg.solve needs the input as a matrix. Build one out of the RHS vector
		// so we can use their solver
		double[] inputVals = matVal.toArray();
		// make(values, rows) with rows equal to the array length builds an n x 1 column matrix.
		DoubleMatrix2D inputRHSAsColumn = DoubleFactory2D.dense.make(inputVals, inputVals.length);

		DVector dVector;
		// Algebra.solve throws IllegalArgumentException for a singular matrix. Returning 0 sets mu
		// to 0 in solvePoint and leaves the point where it is.
		try {
			// the solution is the first column of the result
			dVector = new DVector(m, l, nAssets, alg.solve(M_LHS.get(), inputRHSAsColumn).viewColumn(0));
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			System.out.println(ex.toString() + "\n" + M_LHS.get().toString());
			// Return 0.d so the iteration stops
			return 0.d;
		}

		// Predictor/corrector: estimate a new centering parameter and solve again
		if (centering) {
			double muAFF_alpha = computeAlpha(mu, vector, C, k.getY1(), dVector);

			// take a trial step to estimate the centering parameter
			DoubleMatrix1D lowerBounds = vector.get();
			DoubleMatrix1D step = dVector.multiply(oneMinusMu * muAFF_alpha).get();
			DVector correctorPt = new DVector(m, l, nAssets, lowerBounds.assign(step, plusEquals)); // (pt + dpt*(alpha*mu))

			double sx = correctorPt.getX().zDotProduct(correctorPt.getZ());
			// The new sigma is (average x·z / mu) cubed, then clamped to [0, 1].
			double correctorSigma = Math.pow(sx / nAssets / mu, 3);

			// keep sigma within [0, 1]
			if (correctorSigma < 0) {
				correctorSigma = 0;
			} else if (correctorSigma > 1) {
				correctorSigma = 1;
			}

			// Update the centering constraints
			for (int i = 0; i < nAssets; i++) {
				k.getZ().set(i, (correctorSigma * mu) - (dVector.getX().get(i) * dVector.getZ().get(i)));
			}

			for (int j = 0; j < l; j++) {
				k.getW1().set(j, -maxOrMin * correctorSigma * mu - dVector.getW1().get(j) * dVector.getY1().get(j));

			}

			k.getW2().set(0, -maxOrMin * correctorSigma * mu + dVector.getW2().get(0) * dVector.getY2().get(0));

			// Rebuild the right hand side and solve again
			DoubleMatrix1D lhs = alg.mult(M_RHS.get(), vector.get()).assign(k.get(), plusEquals);
			double[] rhsValOfMatrix = lhs.toArray();
			DoubleMatrix2D correctorM_RHS = DoubleFactory2D.dense.make(rhsValOfMatrix, rhsValOfMatrix.length);

			try {
				dVector = new DVector(m, l, nAssets, alg.solve(M_LHS.get(), correctorM_RHS).viewColumn(0));
			} catch (IllegalArgumentException ex) {
				System.out.println("Matrix is singular\n" + M_LHS.get().toString());
				return 0.d;
			}
		}

		double alpha = computeAlpha(mu, vector, C, k.getY1(), dVector);

		// Take the step
		DVector step = dVector.multiply(alpha * oneMinusMu);
		vector.add(step);

                // Only the x part of the step is used to decide convergence.
                double deviVec = Math.sqrt(step.xDotProduct());
                
                if (deviVec < tol) return 0.d;
                
                // The average x·z per asset becomes the next duality estimate. solvePoint takes
                // the smaller of this value and 0.9*mu.
                double val = vector.getZ().zDotProduct(vector.getX()) / nAssets;
                
                return (val);
	}

	/**
	 * Add this point as a solution to the list of solved points and adjust for
	 * the factor being used.
	 *
	 * @param points List of solution points
	 * @param f factor to use for the diversification constraint
	 * @param pt Vector representing the point's asset weightings
	 */
	protected void addPoint(List<SolvedPoint> points, double f, DVector pt) {
		Algebra alg = new Algebra();
		//annualize the weighted return
		double newRet = Statistics.annualizeMean(alg.mult(pt.getX(), _er));
		//annualize the weighted std deviation
		double var = Statistics.annualizeStdDev(Math.sqrt(alg.mult(pt.getX(), alg.mult(_V, pt.getX()))));
		// The adjusted return is return - 0.005 * f * stdDev². For example, return 10, stdDev 20
		// and f 2 give 10 - 4 = 6.
		SolvedPoint pnt = new SolvedPoint(newRet, var, newRet - 0.005 * f * var * var, pt.getX().toArray());
		points.add(pnt);
	}

	/**
	 * Create an initial guess. This implementation just creates an array and
	 * sets all of the weights to the same value. Other implementations can come
	 * up with better initial guesses.
	 * @param maxOrMin Not used
	 * @param mu target duality
	 * @param m # linear equality constraints
	 * @param C The inequality constraint matrix
	 * @param d The rhs of the inequality constraints
	 * @return An existing point that must represent a portfolio that meets the
	 * equality and inequality constraints. In this case, a vector with every 
	 * asset getting the same weighting (0.0-1.0 with the total being the sum of
	 * the weights for all of the assets)
	 */
	protected DVector initialGuess(int maxOrMin, double mu, int m, DoubleMatrix2D C, DoubleMatrix1D d) {
		Algebra alg = new Algebra();

		int nCons = C.columns();
		int l = d.size();
		DVector dv = new DVector(m, l, nCons);

		// set the guess point to all be the same value
		double xVal = 1. / (double) nCons;
		// Each asset gets equal weight 1/nCons, where nCons is the number of columns of C. With 4
		// assets each weight is 0.25, x·x is 0.25, and w2 is _f - 0.25.
		dv.setX(xVal);

		// w1 = C·x - d is the slack of each inequality row. It is positive when the guess
		// satisfies C·x >= d strictly.
		DoubleMatrix1D W1 = alg.mult(C, dv.getX());
		W1.assign(d, PlusMult.plusMult(-1.d));
		dv.setW1(W1);
		dv.setW2(_f - dv.xDotProduct());
		dv.setY0(1.d);

		for (int i = 0; i < l; i++) {
			// need to deal with these being zero...later
			dv.getY1().set(i, mu / dv.getW1().get(i));
		}
		// The y-values are set to mu divided by the slack, so each product y·w starts equal to mu.
		dv.setY2(mu / dv.getW2().get(0));

		// One bound multiplier per asset, so each product x·z starts equal to mu.
		DoubleMatrix1D z = new DenseDoubleMatrix1D(nCons);
		for (int i = 0; i < nCons; i++) {
			z.set(i, mu / dv.getX().get(i));
		}

		dv.setZ(z);
		return dv;
	}

	/**
	 * Figure out how much we move along the newton direction. Don't move so far
	 * that we go outside of the constraints. The way that this works is that it
	 * steps through each one of the inequality, bound and diversification
	 * constraints and tests to see how far we can go before violating each one.
	 * @param mu target duality
	 * @param ptCur The current solution point that is being moved along the
	 * slope direction.
	 * @param inequals Inequality constraints to ensure we remain within
	 * @param inequalVals Right hand sides of the inequality constraints
	 * @param dPt The point's partial derivative (the slope at ptCur)
	 * @return How far along the slope direction we can go without violating the
	 * constraints
	 */
	protected double computeAlpha(double mu, DVector ptCur, DoubleMatrix2D inequals,
			DoubleMatrix1D inequalVals, DVector dPt) {

		Algebra alg = new Algebra();

		// NaN means no constraint has limited the step yet. If it stays NaN the method returns a
		// full step of 1.
		double alphaTotal = Double.NaN;
		DoubleMatrix1D ptCurX = ptCur.getX();

		// Inequality constraints: alpha = (b - C*x) / (C*dx) where C*dx <= 0
		for (int i = 0; i < inequals.rows(); i++) {
			// Right hand side of constraint
			double bi = inequalVals.get(i);
			DoubleMatrix1D ai = inequals.viewRow(i);
			double ci = alg.mult(ai, dPt.getX());
			// A direction with C·dx > 0 moves away from the bound. When C·dx is 0, aj is infinite
			// or NaN and the check below filters it out.
			if (ci > 0) {
				// moving away from the constraint, so it can't be violated
				continue;
			}

			double aj = (bi - alg.mult(ai, ptCurX)) / ci;

			if (!Double.isNaN(aj) && !Double.isInfinite(aj) && (Double.isNaN(alphaTotal) || alphaTotal > aj)) {
				alphaTotal = aj;
			}
		}

		// Now check how big our alpha can be for the bound constraint multipliers:
		DoubleMatrix1D nY0 = ptCur.getZ();
		for (int i = 0; i < nY0.size(); i++) {
			double cdx = dPt.getZ().get(i);

			if (cdx > 0) {
				continue;
			}

			// This is the step at which z reaches zero. Only decreasing components (cdx <= 0) can
			// limit the step.
			double aj = -nY0.get(i) / cdx;
			if (!Double.isNaN(aj) && !Double.isInfinite(aj) && (Double.isNaN(alphaTotal) || alphaTotal > aj)) {
				alphaTotal = aj;
			}
		}

		// Now check how big our alpha of our inequality constraints can be:
		DoubleMatrix1D ptY1 = ptCur.getW1();
		double aj;
		for (int i = 0; i < ptY1.size(); i++) {
			// This should be less than zero except when we're breaking the constraints
			double cdx = dPt.getW1().get(i);
			if (cdx > 0) {
				continue;
			}

			aj = -ptY1.get(i) / cdx;
			if (!Double.isNaN(aj) && !Double.isInfinite(aj) && (Double.isNaN(alphaTotal) || alphaTotal > aj)) {
				alphaTotal = aj;
			}
		}

		DoubleMatrix1D dx = dPt.getX();
		double aQ = 0;
		double bQ = 0;
		double cQ = 0;

		/* Here we add on the diversification constraint */
		double localTX = 1 - mu;
		// The target is max(1 - mu, 0.999) of _f. For example, mu=0.1 gives 0.999 and mu=0.0005
		// gives 0.9995.
		if (localTX < 0.999) localTX = 0.999;
		cQ -= (localTX * _f);

		for (int i = 0; i < ptCurX.size(); i++) {
			double Value = dx.get(i);
			aQ += Value * Value;
			bQ += 2 * ptCurX.get(i) * Value;
			cQ += ptCurX.get(i) * ptCurX.get(i);
		}


		// These are the roots of |x + a·dx|² = localTX·_f, written as aQ·a² + bQ·a + cQ = 0. A
		// negative discriminant gives NaN roots, and the comparison below is then false.
		double alph1 = (-bQ + (Math.sqrt(bQ * bQ - 4 * aQ * cQ))) / (2 * aQ);
		double alph2 = (-bQ - (Math.sqrt(bQ * bQ - 4 * aQ * cQ))) / (2 * aQ);
		double biggestAlph = alph1 > alph2 ? alph1 : alph2;


		// A NaN alphaTotal means nothing else limits the step, so the bound applies then too.
		if ((biggestAlph > 0) && (Double.isNaN(alphaTotal) || biggestAlph < alphaTotal)) {
			// the step would violate the diversification constraint
			alphaTotal = biggestAlph;
		}

		// The returned step is never larger than 1.
		if (Double.isNaN(alphaTotal)) return 1.d;
		return Math.min(1.d, alphaTotal);
	}

	/**
	 * Formats the results of an asset weighting allocation.
	 * @param totalAssets Number of assets being allocated.
	 * @param r_mean Expected return (rate of return) of the portfolio
	 * @param r_stdDev Estimate risk (standard deviation of the returns) of the
	 * portfolio
	 * @param adj_r Portfolio's adjusted rate of return (value used when
	 * maximizing the rate of return and including risk aversion)
	 * @param name Identifier for this portfolio for display purposes
	 * @param pt Vector of asset allocations (percentages invested in that
	 * asset
	 */
	protected String prettyPrint(int totalAssets, DoubleMatrix1D pt, int name, double r_mean, double r_stdDev, double adj_r) {
		StringBuffer buf = new StringBuffer();

		buf.append(name).append(":");
		buf.append(df.format(r_mean)).append(',');
		buf.append(df.format(r_stdDev));

		for (int a = 0; a < totalAssets; a++) {
			// The row format is name:mean,stdDev,weight1,...,weightN,adjusted, with every number
			// rounded to three decimals by df.
			buf.append(',').append(df.format(pt.get(a)));
		}
		buf.append(',').append(df.format(adj_r));
		return buf.toString();
	}

	/**
	 * Take a Dvector and produce a string of the relevant parts that can be
	 * displayed in a text based list.
	 *
	 * @param totalAssets Number of assets we're dealing with
	 * @param algObject Object used by the colt library to solve for the return
	 * @param riskFactor Risk factor to multiply by the points. The more risk one
	 * is willing to accept, the bigger this factor is.
	 * @param pt Is a point we've obtained via whatever optimizing means we have.
	 * It is a representation of our portfolio vector of weights.
	 * @param portfolioID Your portfolio number, used for when there are more
	 * than 1 being shown at a time
	 */
	protected String formatOutput(int totalAssets, Algebra algObject, double riskFactor, DVector pt, int portfolioID) {
		//weighted return, annualized as a percentage
		double newRet = algObject.mult(pt.getX(), _er) * 1200.0;
		//weighted standard deviation, annualized as a percentage
		double var = Math.sqrt(algObject.mult(pt.getX(), algObject.mult(_V, pt.getX()))) * 100.0 * Math.sqrt(12.0);

		// Multiplying by 1200 (12 periods × 100) and by sqrt(12) × 100 annualizes per-period
		// figures as percentages. For example, a per-period mean of 0.01 becomes 12.
		return prettyPrint(totalAssets, pt.get(), portfolioID, newRet, var, newRet - 0.005 * riskFactor * var * var);
	}
}
