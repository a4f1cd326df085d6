/*
 * Finds weights that meet equality constraints G·w = b. Each weight is prior_j·exp(−(Gᵀλ)_j),
 * normalized to sum to one, and Newton steps on the multipliers λ drive the residual b − G·w
 * toward zero. getEqualityConstraints and generate_b turn the EqualTo constraints into G and b,
 * and solve runs the loop. The static helpers and main build a nine-weight test case and print how
 * far each result lies from a fixed reference vector.
 */
package org.velmerex.optimization;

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

public class NewtonSolver implements Solver
{
	private DoubleMatrix1D _priors;

	protected DecimalFormat df = new DecimalFormat("#.###");

	public NewtonSolver(DoubleMatrix1D priors)
	{
		_priors = priors;
	}

	/**
	 * n×1 column matrix from a vector.
	 */
	public DoubleMatrix2D make2D(DoubleMatrix1D v)
	{
		return DoubleFactory2D.dense.make(v.toArray(), v.size());
	}

	protected void setMatrix(DoubleMatrix2D target, int row, int col, DoubleMatrix2D source,
			int source_row, int source_col)
	{
		// Copies the block of source from (source_row, source_col) to its end into target at (row,
		// col); target must be big enough.
		int srcRows = source.rows() - source_row;
		int srcCols = source.columns() - source_col;
		for (int j = 0; j < srcRows; j++)
		{
			for (int k = 0; k < srcCols; k++)
			{
				target.set(row + j, col + k, source.get(source_row + j, source_col + k));
			}
		}
	}

	protected void setMatrix(DoubleMatrix2D target, int row, int col, DoubleMatrix1D source,
			int source_row)
	{
		// Reads source from source_row up to source_row + size, so any source_row above zero reads
		// past the end.
		int end = source.size();
		for (int j = 0; j < end; j++)
			target.set(row + j, col, source.get(source_row + j));
	}

	/**
	 * Stacks the coefficients of every EqualTo constraint as rows of G, or returns null when there
	 * are none. The width comes from the last one seen, so a longer coefficient vector earlier
	 * would run past the matrix. Rows follow HashSet iteration order, which matches generate_b
	 * because both fill a HashSet with the same constraints in the same order.
	 */
	protected DoubleMatrix2D getEqualityConstraints(List<Constraint> constraints)
	{
		int n = 0;
		int m = 0;
		Set<Constraint> eCns = new HashSet<Constraint>();

		for (Constraint cns : constraints)
		{
			if (Constraint.Type.EqualTo.equals(cns.getType()))
			{
				// Remember for later
				n++;
				m = cns.getCoefficients().size();
				eCns.add(cns);
			}
		}

		DoubleMatrix2D result = null;
		if(n>0&&m>0)
		{
			result = new DenseDoubleMatrix2D(n, m);

			int m1 = 0;

			for (Constraint cns : eCns)
			{
				DoubleMatrix1D c = cns.getCoefficients();
				for (int j = 0; j < c.size(); j++)
				{
					result.set(m1, j, c.get(j));
				}	
				m1++;
			}
		}

		return result;
	}

	/**
	 * Right-hand sides of the EqualTo constraints, in the same order as the rows of G; null when
	 * there are none.
	 */
	protected DoubleMatrix1D generate_b(List<Constraint> constraints)
	{
		int n = 0;
		Set<Constraint> eCns = new HashSet<Constraint>();

		DoubleMatrix1D result = null;

		for (Constraint cns : constraints)
		{
			if (Constraint.Type.EqualTo.equals(cns.getType()))
			{
				// Remember for later
				n++;
				eCns.add(cns);
			}
		}
		if(n > 0)
		{
			result = new DenseDoubleMatrix1D(n);
			int m = 0;
			for (Constraint cns : eCns)
			{
				result.set(m++, cns.getRhs());
			}
		}

		return result;
	}

	@Override
	public List<SolvedPoint> solve(List<Constraint> constraints,
			ProgressIndicator monitor)
	{
		List<SolvedPoint> points = new ArrayList<SolvedPoint>();

		/* count */
		int n = _priors.size();
		/* Number of iterations */
		int max = 50;
		/* Total iterations done */
		int count = 0;

		List<Constraint> eCns = new ArrayList<Constraint>(n);
		for (int j = 0; j < constraints.size(); j++)
		{
			eCns.add(constraints.get(j));
		}

		/* G */
		DoubleMatrix2D g = getEqualityConstraints(eCns);

		/* b */
		DoubleMatrix1D h = generate_b(eCns);

		// Needs at least one EqualTo constraint; with none, g is null here.
		int m = g.rows();

		/* lambda */
		DoubleMatrix1D l = new DenseDoubleMatrix1D(m);
		// λ starts at zero, and the loop below runs at most 49 passes because count is incremented
		// before it is tested against max.
		l.assign(0.0);

		/* w */
		DoubleMatrix1D w = new DenseDoubleMatrix1D(n);

		Algebra al = new Algebra();

		/* Normalization factor */
		double K = 0;

		/* Newton loop */
		while (++count < max)
		{
			// Find new x
			DoubleMatrix1D gTl = al.mult(al.transpose(g), l);

			// On the first pass λ is zero, so every factor is 1; with uniform priors of 1/9 each
			// w_j comes out 1/9. The first constraint (entries 0–2) then sums to 0.3333 against a
			// target of 0.2921, a residual of −0.0412.
			for (int j = 0; j < n; j++)
			{
				w.set(j, Math.exp(-gTl.get(j)));
			}

			// K = Σ prior_j·exp(−(Gᵀλ)_j), so dividing by it makes the weights sum to one.
			K = al.mult(_priors, w);

			for (int j = 0; j < n; j++)
			{
				/* w */
				w.set(j, (w.get(j) * _priors.get(j)) / K);
			}

			// Evaluate stop condition
			DoubleMatrix1D xStar = al.mult(g, w);

			// dL = b − G·w is measured before λ moves, so when the loop breaks, w is the weight
			// vector whose residual passed the test.
			DoubleMatrix1D dL = h.copy().assign(xStar, PlusMult.minusMult(1));

			// W = Diag(w) + xx'
			DoubleMatrix2D temp = new DenseDoubleMatrix2D(w.size(), w.size());

			for (int j = 0; j < w.size(); j++)
			{
				temp.set(j, j, w.get(j));
			}

			// x*x'
			DoubleMatrix2D xx = al.mult(make2D(w), al.transpose(make2D(w)));
			// The dual Hessian diag(w) - w*w'.
			DoubleMatrix2D W = temp.copy().assign(xx, PlusMult.minusMult(1));

			// l = l - inverse(GWG') dL
			DoubleMatrix1D lStep = al.mult(al.inverse(al.mult(
					al.mult(g, W), al.transpose(g.copy()))), dL);
			
			// Newton step λ ← λ − (G·W·Gᵀ)⁻¹·dL with W = diag(w) − w·wᵀ; the inverse requires the
			// constraint rows to be independent under these weights.
			l.assign(lStep, PlusMult.plusMult(-1));

			double rRmse = dL.zDotProduct(dL);

			// Stops once the squared residual norm is below 1e-5, that is, a Euclidean residual
			// under about 0.0032.
			if (rRmse < 1e-5)
				break;
		}

		// Return the point
		points.add(new SolvedPoint(0.0,0.0,0.0, w.toArray()));

		// A single point whose three leading values are zero and whose weights are w.
		return points;
	}

	/**
	 * Four equality constraints on nine weights, each summing three entries: {0,1,2}, {3,4,5},
	 * {0,3,6} and {1,4,7}. Entry 8 appears in none of them, so only the normalization constrains
	 * it.
	 */
	protected List<Constraint> getConstraints()
	{
		List<Constraint> constraints = new ArrayList<Constraint>(4);

		int n = 9;

		DoubleMatrix1D vEAST = new DenseDoubleMatrix1D(n);
		vEAST.set(0, 1.0);
		vEAST.set(1, 1.0);
		vEAST.set(2, 1.0);
		Constraint c1 = new Constraint(vEAST, 0.2921, Constraint.Type.EqualTo);
		constraints.add(c1);

		DoubleMatrix1D vSOUTH = new DenseDoubleMatrix1D(n);
		vSOUTH.set(3, 1.0);
		vSOUTH.set(4, 1.0);
		vSOUTH.set(5, 1.0);
		Constraint c2 = new Constraint(vSOUTH, 0.4603, Constraint.Type.EqualTo);
		constraints.add(c2);

		DoubleMatrix1D vLIGHT = new DenseDoubleMatrix1D(n);
		vLIGHT.set(0, 1.0);
		vLIGHT.set(3, 1.0);
		vLIGHT.set(6, 1.0);
		Constraint c3 = new Constraint(vLIGHT, 0.2667, Constraint.Type.EqualTo);
		constraints.add(c3);

		DoubleMatrix1D vFOOD = new DenseDoubleMatrix1D(n);
		vFOOD.set(1, 1.0);
		vFOOD.set(4, 1.0);
		vFOOD.set(7, 1.0);
		Constraint c4 = new Constraint(vFOOD, 0.5048, Constraint.Type.EqualTo);
		constraints.add(c4);

		return constraints;
	}

	/**
	 * Nine equal priors of 1/9, summing to one.
	 */
	protected static DoubleMatrix1D getUniform()
	{
		DoubleMatrix1D w = new DenseDoubleMatrix1D(9);
		w.assign(1.0 / 9.0);

		return w;
	}

	protected static DoubleMatrix1D getPriors()
	{
		DoubleMatrix1D w = new DenseDoubleMatrix1D(9);
		w.set(0, 0.0975);
		w.set(1, 0.1656);
		w.set(2, 0.0290);
		w.set(3, 0.1430);
		w.set(4, 0.1967);
		w.set(5, 0.1104);
		w.set(6, 0.0299);
		w.set(7, 0.1397);
		w.set(8, 0.0883);

		return w;
	}

	/**
	 * Euclidean distance between the two vectors.
	 */
	public double computeDiff(DoubleMatrix1D wSolve, DoubleMatrix1D wSol)
	{
		DoubleMatrix1D x = wSolve.copy().assign(wSol, PlusMult.minusMult(1));
		return Math.sqrt(x.zDotProduct(x));
	}

	protected static DoubleMatrix1D getSolution()
	{
		DoubleMatrix1D w = new DenseDoubleMatrix1D(9);
		w.set(0, 0.0952);
		w.set(1, 0.1651);
		w.set(2, 0.0317);
		w.set(3, 0.1429);
		w.set(4, 0.2063);
		w.set(5, 0.1111);
		w.set(6, 0.0286);
		w.set(7, 0.1333);
		w.set(8, 0.0857);

		return w;
	}

	/**
	 * Solves the test case twice, first with uniform priors and then with getPriors(), and prints
	 * each result next to getSolution() along with their distance.
	 */
	public static void main(String[] argv)
	{
		DoubleMatrix1D u = getUniform();
		NewtonSolver solver = new NewtonSolver(u);
		SolvedPoint point = solver.solve(solver.getConstraints(), null).get(0);

		System.out.println("Solver " + java.util.Arrays.toString(point._weights));
		System.out.println("Solution " + getSolution());
		System.out.println("Diff "
				+ solver.computeDiff(new DenseDoubleMatrix1D(point._weights),
						getSolution()));

		DoubleMatrix1D priors = getPriors();
		NewtonSolver priorSolver = new NewtonSolver(priors);
		point = priorSolver.solve(priorSolver.getConstraints(), null).get(0);

		System.out.println("With priors " + getPriors());
		System.out.println("Solver " + java.util.Arrays.toString(point._weights));
		System.out.println("Solution " + getSolution());
		System.out.println("Diff "
				+ priorSolver.computeDiff(new DenseDoubleMatrix1D(point._weights),
						getSolution()));
	}
}
