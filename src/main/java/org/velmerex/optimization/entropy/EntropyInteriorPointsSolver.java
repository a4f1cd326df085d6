package org.velmerex.optimization.entropy;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.PlusMult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velmerex.optimization.Constraint;
import org.velmerex.optimization.SolvedPoint;
import org.velmerex.utilities.Statistics;

/**
 * Interior-point solver over portfolio weights x, with a risk budget _f that caps the quadratic
 * form x'Vx.
 */
public class EntropyInteriorPointsSolver {
	double _f;
	DoubleMatrix1D _er;
	DoubleMatrix2D _V;
	boolean _savePath = false;
	List<double[]> _path;
    protected DecimalFormat df = new DecimalFormat( "#.###" );

	public EntropyInteriorPointsSolver(DoubleMatrix1D er,
			DoubleMatrix2D V, double f) {
		super();
		this._er = er;
		this._V = V;
		this._f = f;
		_path = null;
	}

	public void savePath(boolean b) {
		_savePath = b;
	}

	public void setF(double f) {
		_f = f;
	}

	/**
	 * Builds the matrix of EqualTo rows, one row per distinct constraint. Returns null when there
	 * are no equality rows.
	 */
	protected DoubleMatrix2D getEqualityConstraints(List<Constraint> constraints) {
		int numberOfConstraints = 0;
		int numberOfColumns = 0;
		// HashSet iteration order is unspecified, so rows here follow no fixed order. Matching
		// them to generate_b relies on both sets iterating alike.
		Set<Constraint> noDuplicates = new HashSet<Constraint>();
		for (Constraint constraint : constraints) {
			if (Constraint.Type.EqualTo.equals(constraint.getType())) {
				numberOfConstraints++;
				numberOfColumns = constraint.getCoefficients().size();
				noDuplicates.add(constraint);
			}
		}
		DoubleMatrix2D ret = null;
		if (numberOfConstraints > 0 && numberOfColumns > 0) {
			// One row per distinct constraint: a repeated one would leave an all-zero row.
			ret = new DenseDoubleMatrix2D(noDuplicates.size(),
					numberOfColumns);
			int row = 0;
			for (Constraint constraint : noDuplicates) {
				DoubleMatrix1D coeffs = constraint.getCoefficients();
				for (int i = 0; i < coeffs.size(); i++)
					ret.set(row, i, coeffs.get(i));
				row++;
			}
		}
		return ret;
	}

	/**
	 * Right-hand sides for the EqualTo rows, iterated the same way as in getEqualityConstraints.
	 * Returns null when there are none.
	 */
	protected DoubleMatrix1D generate_b(final List<Constraint> constraints) {
		int numberOfConstraints = 0;
		Set<Constraint> noDuplicates = new HashSet<Constraint>();
		for (Constraint constraint : constraints) {
			if (Constraint.Type.EqualTo.equals(constraint.getType())) {
				numberOfConstraints++;
				noDuplicates.add(constraint);
			}
		}
		DoubleMatrix1D ret = null;
		if (numberOfConstraints > 0) {
			ret = new DenseDoubleMatrix1D(noDuplicates.size());
			int row = 0;
			for (Constraint constraint : noDuplicates) {
				ret.set(row, constraint.getRhs());
				row++;
			}
		}
		return ret;
	}

	/*
	 * This is for inequality constraints only.
	 */
	protected DoubleMatrix2D getInequalityConstraints(
			List<Constraint> constraints) {
		int numberOfConstraints = 0;
		int numberOfColumns = 0;
		Set<Constraint> noDuplicates = new HashSet<Constraint>();
		// The ordered list keeps the input order for the rows, as generate_d does, so row i of G
		// and entry i of d come from the same constraint.
		List<Constraint> ordered = new ArrayList<Constraint>();
		for (Constraint constraint : constraints) {
			// Anything that is not EqualTo lands here. A type that is neither GreaterThan nor
			// LessThan leaves an all-zero row.
			if (!Constraint.Type.EqualTo.equals(constraint.getType())) {
				numberOfConstraints++;
				numberOfColumns = constraint.getCoefficients().size();
				if (!(noDuplicates.contains(constraint))) {
					noDuplicates.add(constraint);
					ordered.add(constraint);
				}
			}
		}
		DoubleMatrix2D ret = null;
		if (numberOfConstraints > 0 && numberOfColumns > 0) {
			// One row per distinct constraint, as generate_d gives.
			ret = new DenseDoubleMatrix2D(ordered.size(),
					numberOfColumns);
			int row = 0;
			for (Constraint constraint : ordered) {
				DoubleMatrix1D coeffs = constraint.getCoefficients();
				for (int i = 0; i < coeffs.size(); i++) {
					if (Constraint.Type.GreaterThan.equals(constraint
							.getType()))
						ret.set(row, i, coeffs.get(i));
					else {
						if (Constraint.Type.LessThan.equals(constraint
								.getType()))
							ret.set(row, i, -coeffs.get(i)); // less-than rows are negated
					}
				}
				row++;
			}
		}
		return ret;
	}

	/**
	 * Produces d for G x >= d. LessThan rhs values are negated to match the negated rows of G.
	 */
	protected DoubleMatrix1D generate_d(final List<Constraint> constraints) {
		int numberOfConstraints = 0;
		Set<Constraint> noDuplicates = new HashSet<Constraint>();
		List<Constraint> ordered = new ArrayList<Constraint>();
		for (Constraint constraint : constraints) {
			if (!Constraint.Type.EqualTo.equals(constraint.getType())) {
				numberOfConstraints++;
				if (noDuplicates.add(constraint))
					ordered.add(constraint);
			}
		}
		DoubleMatrix1D ret = null;
		if (numberOfConstraints > 0) {
			ret = new DenseDoubleMatrix1D(ordered.size());
			int row = 0;
			for (Constraint constraint : ordered) {
				if (Constraint.Type.GreaterThan
						.equals(constraint.getType()))
					ret.set(row, constraint.getRhs());
				else if (Constraint.Type.LessThan.equals(constraint
						.getType()))
					ret.set(row, -constraint.getRhs()); // less-than rows are negated
				row++;
			}
		}
		return ret;
	}

	/**
	 * Runs up to 100 iterations of algorithm(), starting from miu = 0.1. The loop ends when
	 * algorithm() returns 0 on convergence, since miu can then only stay at 0; a singular system
	 * throws IllegalArgumentException to the caller.
	 */
	protected EVector solvePoint(final int sign,
			final DoubleMatrix1D r,
			final List<Constraint> constraints,
			final DoubleMatrix2D V,
			final double tolerance,
			final DoubleMatrix1D x0) {

		final int numF = r.size();

		double miu = 0.1;

		DoubleMatrix2D U = getEqualityConstraints(constraints);
		// U and G are null when there are no equality or no inequality constraints, so this call
		// throws in that case. solveForReturn always adds both kinds.
		int numEq = U.rows();
		DoubleMatrix2D G = getInequalityConstraints(constraints);
		int numIneq = G.rows();

		DoubleMatrix1D b = generate_b(constraints);
		DoubleMatrix1D d = generate_d(constraints);

		EVector vector = initialGuess(sign, miu,
				numEq,
				G, d, x0);

		int maxIterations = 100;

		// Mode 1 is the system matrix that gets solved. Mode 2 (alphaA) is multiplied by the
		// current vector to form the right-hand side.
		EMatrix A = new EMatrix(1, sign,
				numEq, numIneq, numF);
		A.setU(U);
		A.setV(G);
		EMatrix alphaA = new EMatrix(2, sign,
				numEq, numIneq, numF);
		alphaA.setU(U);
		alphaA.setV(G);

		EConsVector consVector = new EConsVector(numEq, numIneq, numF);
		consVector.setY0(b);
		consVector.setY1(d);
		consVector.setY2(_f);

		Algebra algebra = new Algebra();

		_path = null;
		if (_savePath) {
			_path = new ArrayList<double[]>();
			double mu = Statistics.annualizeMean(algebra.mult(_er,
					vector.getX()));
			double sigma = Math.sqrt(algebra.mult(algebra.mult(_V,
					vector.getX()), vector.getX()));
			sigma = Statistics.annualizeStdDev(sigma);
			double output[] = {mu, sigma};
			_path.add(output);
		}

		int iteration = 0;
		while (miu > 0 && iteration < maxIterations) {
			String output = formatOutput(numF, new Algebra(), vector, iteration);
			System.out.println(output);

			iteration++;
			// Each step cuts miu by at least 10%, for example 0.1 to 0.09, even when the returned
			// complementarity gap is larger.
			miu = Math.min(.9 * miu,
					algorithm(sign, vector, A, alphaA,
							consVector, miu, G, d, tolerance));
			if (_savePath) {
				double mu = Statistics.annualizeMean(algebra.mult(
						_er, vector.getX()));
				double sigma = Math.sqrt(algebra.mult(algebra.mult(_V,
						vector.getX()), vector.getX()));
				sigma = Statistics.annualizeStdDev(sigma);
				double output1[] = {mu, sigma};
				_path.add(output1);
			}
		}
		System.out.println("Used " + iteration + " iterations.");

		return vector;
	}

	protected double algorithm(int sign,
			EVector vector,
			EMatrix A, EMatrix alphaA, EConsVector consVector, double miu,
			DoubleMatrix2D G,
			DoubleMatrix1D _d,
			double tolerance) {

		EVector nextVector = null;

		Algebra algebra = new Algebra();
		PlusMult plusMultOne = PlusMult.plusMult(1);

		int numF = vector.getX().size();
		int numEq = vector.getY0().size();
		int numIneq = vector.getY1().size();

		// Slack of the risk budget, f - x'Vx. A negative value means x has left the risk-feasible
		// region, and it is only reported.
		double currentF = _f - algebra.mult(algebra.mult(_V, vector.getX()), vector.getX());
		if (currentF < 0)
			System.out.println("Slack is : " + currentF);
		vector.setW2(currentF);
		// Keeps w2 * y2 equal to miu, the centering condition for the risk constraint.
		vector.setY2(miu / currentF);

		/*
		 * Right-hand side values for X, derived from the current weights.
		 */
		DoubleMatrix1D x = new DenseDoubleMatrix1D(numF);
		// Targets the gradient of the entropy term: log(1/n) - 1 - log(x_i). With n = 4, initVal =
		// log(0.25) - 1 ≈ -2.386.
		double initVal = Math.log(1.0 / numF) - 1;
		for (int i = 0; i < numF; i++)
			x.set(i, initVal - Math.log(vector.getX().get(i)));
		consVector.setX(x);
		/*
		 * Update the A matrix with the new values.
		 */
		A.setQ(_V, vector);
		A.setY1(vector);
		A.setY2(vector);
		A.setW1(vector);
		A.setW2(vector);
		A.setX(vector);
		A.setZ(vector);

		alphaA.setQ(_V, vector);
		alphaA.setY1(vector);
		alphaA.setY2(vector);
		alphaA.setX(vector);

		/*
		 * Compute the right-hand side for z, w1 and w2.
		 */
		int iteration = 0;
		double sigma;
		if (iteration != 0) {
			sigma = 0;
		} else {
			sigma = 1.0;
		}
		consVector.setZ(sigma * miu);
		consVector.setW1(sigma * miu);
		consVector.setW2(sigma * miu);

		/*
		 * Compute the right side matrix from the current vector and the
		 * constant vector.
		 */
		DoubleMatrix1D rightSide1 = algebra.mult(alphaA.get(),
				vector.get());
		// rhs = alphaA * v + consVector. The solve then yields the new full vector, not a delta.
		rightSide1.assign(consVector.get(), plusMultOne);
		DoubleMatrix2D rs1 = DoubleFactory2D.dense.make(rightSide1.toArray(), rightSide1
						.size());
		try {
			// Algebra.solve throws IllegalArgumentException for a singular A; it is passed on, so
			// the caller does not take the current vector for a solution.
			nextVector = new EVector(numEq,
					numIneq,
					numF,
					algebra.solve(A.get(), rs1)
					.viewColumn(0));
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			System.out.println(iae.toString() + "\n"
					+ A.get().toString());
			throw iae;
		}

		if (iteration != 0) {
			double alphaAff = computeAlpha(miu, vector, G,
					consVector.getY1(),
					nextVector);
			EVector affVector = nextVector.multiply(alphaAff
					* (1 - miu));
			try {
				EVector testVector = (EVector) vector.clone();
				testVector.add(affVector);
				double beta = Math.pow(testVector.getX().zDotProduct(
						testVector.getZ())
						/ numF / miu, 3);
				if (beta < 0)
					beta = 0;
				else if (beta > 1)
					beta = 1;
				sigma = beta;
			} catch (CloneNotSupportedException e) { }

			/*
			 * Compute the new right-hand side matrix for the corrector
			 * vector.
			 */
			for (int i = 0; i < numF; i++) {
				consVector.getZ().set(i,
						sigma * miu
						- nextVector.getX().get(i)
						* nextVector.getZ().get(i));
			}
			for (int i = 0; i < numIneq; i++) {
				consVector.getW1().set(
						i,
						sign * sigma * miu - nextVector.getW1().get(i)
						* nextVector.getY1().get(i));
			}
			consVector.getW2().set(
					0,
					sign * sigma * miu - nextVector.getW2().get(0)
					* nextVector.getY2().get(0));

			/*
			 * Compute the right side matrix from the result of corrector
			 * and front size matrix.
			 */
			DoubleMatrix1D rightSide2 = algebra.mult(alphaA.get(),
					vector.get());
			rightSide2.assign(consVector.get(), plusMultOne);
			DoubleMatrix2D rs2 = DoubleFactory2D.dense.make(rightSide2.toArray(),
							rightSide2.size());
			try {
				nextVector = new EVector(numEq,
						numIneq,
						numF,
						algebra.solve(A.get(), rs2)
						.viewColumn(0));
			} catch (IllegalArgumentException iae) {
				System.out.println("Matrix is singular\n"
						+ A.get().toString());
				throw iae;
			}
		}

		double alphaAff = computeAlpha(miu, vector, G, consVector
				.getY1(), nextVector);
		// Step scaled by (1 - miu), so a large miu shortens the move.
		EVector affVector = nextVector.multiply(alphaAff * (1 - miu));
		vector.add(affVector);
		// Converged once the step's x-norm drops below tolerance.
		if (Math.sqrt(affVector.xDotProduct()) < tolerance) {
			return 0;
		}
		// Average complementarity z·x/n, used by the caller as the next miu bound.
		return vector.getZ().zDotProduct(vector.getX()) / numF;
	}

	protected void addPoint(List<SolvedPoint> list, DoubleMatrix1D X) {
		Algebra algebra = new Algebra();
		// Entropy relative to equal weights: sum of x_i ln(n x_i), which is 0 for x_i = 1/n. Any
		// x_i = 0 makes this NaN.
		double mu = Statistics.annualizeMean(algebra.mult(X, _er));
		double sigma = Math.sqrt(algebra.mult(algebra.mult(_V, X), X));
		sigma = Statistics.annualizeStdDev(sigma);
		// Compute the entropy number for the weights
		double entropy = 0;
		int numberOfAssets = X.size();
		for (int i = 0; i < numberOfAssets; i++)
			entropy = entropy + X.get(i) * Math.log(X.get(i) * numberOfAssets);
		list.add(new SolvedPoint(mu, sigma, entropy, X.toArray(), _path));
	}

	protected EVector initialGuess(int sign,
			double miu,
			int numEq,
			DoubleMatrix2D G,
			DoubleMatrix1D _d,
			DoubleMatrix1D x0) {
		Algebra algebra = new Algebra();
		int numF = G.columns();
		int numIneq = _d.size();
		EVector vector = new EVector(numEq, numIneq, numF);

		// Starts from the caller's feasible point x0.
		vector.setX(x0);
		DoubleMatrix1D y1p = algebra.mult(G, vector.getX());
		y1p.assign(_d, PlusMult.plusMult(-1));
		vector.setW1(y1p);
		vector.setW2(_f - algebra.mult(algebra.mult(_V, vector.getX()), vector.getX()));
		vector.setY0(1);
		for (int i = 0; i < numIneq; i++)
			vector.getY1().set(i, miu / vector.getW1().get(i));
		vector.setY2(miu / vector.getW2().get(0));

		// One bound multiplier per asset, so each product x·z starts equal to miu.
		DoubleMatrix1D z = new DenseDoubleMatrix1D(numF);
		for (int i = 0; i < numF; i++) {
			z.set(i, miu / x0.get(i));
		}
		vector.setZ(z);
		return vector;
	}

	/**
	 * Largest step in [0,1] that keeps the inequality slacks, z and w1 nonnegative and stays
	 * inside the quadratic risk bound. NaN/inf ratios are skipped, and if no bound is found the
	 * step is 1.
	 */
	protected double computeAlpha(double miu,
			EVector vector, DoubleMatrix2D _g,
			DoubleMatrix1D _d, EVector aV) {
		Algebra algebra = new Algebra();
		double alpha = Double.NaN;
		DoubleMatrix1D x = vector.getX();

		for (int i = 0; i < _g.rows(); i++) {
			double d = _d.get(i);
			DoubleMatrix1D g = _g.viewRow(i);
			double denominator = algebra.mult(g, aV.getX());
			// Rows whose slack grows along the direction cannot become binding, so they are
			// skipped.
			if (denominator > 0) {
				continue;
			}
			double numerator = d - algebra.mult(g, x);
			double ratio = numerator / denominator;
			if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
				continue;
			}
			if (Double.isNaN(alpha) || alpha > ratio) {
				alpha = ratio;
			}
		}
		DoubleMatrix1D z = vector.getZ();
		for (int i = 0; i < z.size(); i++) {
			double denominator = aV.getZ().get(i);
			if (denominator > 0) {
				continue;
			}
			double numerator = -z.get(i);
			double ratio = numerator / denominator;
			if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
				continue;
			}
			if (Double.isNaN(alpha) || alpha > ratio) {
				alpha = ratio;
			}
		}
		DoubleMatrix1D y1 = vector.getW1();
		for (int i = 0; i < y1.size(); i++) {
			double denominator = aV.getW1().get(i);
			if (denominator > 0) {
				continue;
			}
			double numerator = -y1.get(i);
			double ratio = numerator / denominator;
			if (Double.isNaN(ratio) || Double.isInfinite(ratio)) {
				continue;
			}
			if (Double.isNaN(alpha) || alpha > ratio) {
				alpha = ratio;
			}
		}
		DoubleMatrix1D dx = aV.getX();
		// tauX and bound are computed but never used afterward.
		double tauX = .999;
		double bound = 1 - miu;
		if (tauX < bound) {
			bound = tauX;
		}
		// Compute ranges for quadratic equality
		double a = (_f - algebra.mult(algebra.mult(_V, x), x));
		double b = -algebra.mult(algebra.mult(_V, dx), dx);
		double c = -2 * algebra.mult(algebra.mult(_V, x), dx);
		double r1 = (-c + Math.sqrt(c * c - 4 * b * a)) / (2 * b);
		double r2 = (-c - Math.sqrt(c * c - 4 * b * a)) / (2 * b);
		double larger = Double.NaN;
		// With positive slack the roots have opposite signs; the larger, positive one is where
		// the step meets the risk budget. It applies when tighter than alpha, or alpha is NaN.
		if (r1 > r2) larger = r1; else larger = r2;
		if (larger > 0 && (Double.isNaN(alpha) || larger < alpha)) {
			alpha = larger;
		}
		if (Double.isNaN(alpha)) {
			alpha = 1;
		} else {
			alpha = Math.min(1, alpha);
		}
		return alpha;
	}

	/**
	 * Formats one iteration as a comma separated line.
	 * 
	 * @param numF
	 * @param z
	 * @param iteration
	 * @param mu
	 * @param sigma
	 * @param entropy
	 * @return the formatted line
	 */
	protected String prettyPrint(int numF, DoubleMatrix1D z, 
			int iteration, double mu, double sigma, double entropy) {
        StringBuffer b = new StringBuffer();
        b.append(iteration).append(":");
        b.append(this.df.format(mu)).append(',');
        b.append(this.df.format(sigma));

        for (int i = 0; i < numF; i++) {
			b.append(',').append(this.df.format(z.get(i)));
        }
        b.append(',').append(this.df.format(entropy));
        return b.toString();
	}

	/**
	 * Formats the current state of the iteration, followed by the slack
	 * multiplier.
	 * 
	 * @param numF
	 * @param algebra
	 * @param vector
	 * @param iteration
	 * @return a human readable output for the output
	 */
	protected String formatOutput(int numF, Algebra algebra, EVector vector,
			int iteration) {
		double mu = Statistics.annualizeMean(algebra.mult(vector.getX(), _er));
		double sigma = Math.sqrt(algebra.mult(vector.getX(), algebra.mult(
				_V, vector.getX())));
		sigma = Statistics.annualizeStdDev(sigma);

		// Compute the entropy number for the weights
		double entropy = 0;
		int numberOfAssets = numF;
		for (int i = 0; i < numberOfAssets; i++)
			entropy = entropy + vector.getX().get(i)
					* Math.log(vector.getX().get(i) * numberOfAssets);

		// Appends y2, the risk-constraint multiplier.
		String slack = ", " + vector.getY2().get(0);
		return prettyPrint(numF, vector.get(), iteration, mu, sigma, entropy)
				+ slack;
	}
}
