/*
 * Minimizes an LMObjective by damped Newton steps: each pass takes the gradient J and Hessian H at
 * x, solves (H + lambda·D)·delta = −J, and tries x + delta. Lambda grows tenfold when the trial
 * value is NaN or the real decrease falls well short of the quadratic model, and shrinks tenfold
 * when the model predicts well. Only steps that lower the value are kept; the loop ends once the
 * value changes by less than _termCondition, or when lambda passes 1e+39.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.jet.math.Mult;
import cern.jet.math.PlusMult;

public class LMSolver
{

	protected double _termCondition = 1e-12;
	
	protected int _trace = 0;
	
	public void setTrace(int value)
	{
		_trace = value;
	}

	/**
	 * Turns a vector of size n into an n×1 column matrix, the right-hand-side shape Algebra.solve
	 * takes.
	 */
	protected DoubleMatrix2D make2D(DoubleMatrix1D vector)
	{
		return DoubleFactory2D.dense.make(vector.toArray(), vector.size());
	}

	public DoubleMatrix1D solve(LMObjective problem, DoubleMatrix1D initialSolution)
	{
		final double maxLambda = 1e+39;
		double lambda = .01;

		DoubleMatrix1D x = initialSolution.copy();

		boolean terminate = false;
		while (!terminate)
		{
			if (_trace > 0)
				System.out.println("\nLambda: " + lambda);
			if (lambda > maxLambda)
			{
				System.out.println("Lambda outside range");
				break;
			}

			if (_trace > 0)
				System.out.println("x: " + x);

			DoubleMatrix1D J = problem.gradient(x);

			if (_trace > 2)
				System.out.println("J\n" + J);

			DoubleMatrix2D H = problem.hessian(x);

			if (_trace > 2)
				System.out.println("H\n" + H);

			// Check for non-positive entries on diag
			boolean useIdentity = false;
			// D is the diagonal of H; if any entry is zero or negative it is swapped for the
			// identity so that every damping term added to H is positive.
			DoubleMatrix2D diagH = DoubleFactory2D.dense.diagonal(DoubleFactory2D.dense.diagonal(H));
			for (int i = 0; i < diagH.rows(); i++)
			{
				if (diagH.get(i, i) <= 0)
				{
					useIdentity = true;
					break;
				}
			}

			if (useIdentity)
			{
				if (_trace > 3)
					System.out.println("Using identity");
				diagH = DoubleFactory2D.dense.identity(H.rows());
			}

			// Damping: B = H + lambda * diagH
			DoubleMatrix2D B = H.copy().assign(diagH.assign(Mult.mult(lambda)), PlusMult.plusMult(1));

			if (_trace > 1)
				System.out.println("B\n" + B);

			// Find the update point

			Algebra a = new Algebra();
			DoubleMatrix1D xDelta = a.solve(B, make2D(J).assign(Mult.mult(-1))).viewColumn(0);

			if (_trace > 0)
				System.out.println("Delta\n" + xDelta);

			DoubleMatrix1D xNew = x.copy();
			xNew.assign(xDelta, PlusMult.plusMult(1));

			if (_trace > 0)
				System.out.println("New x:\n" + xNew);

			double newValue = problem.value(xNew);
			if (Double.isNaN(newValue))// Hitting a constraint
			{
				if (_trace > 0)
					System.out.println("Constraint hit");
				lambda *= 10;
				continue;
			}

			double oldValue = problem.value(x);
			if (_trace > 0)
				System.out.println("New: " + newValue + ", Old: " + oldValue);

			// Get the model's prediction
			double modelValue = oldValue + a.mult(J, xDelta) + 0.5 * a.mult(xDelta, a.mult(H, xDelta));
			if (_trace > 0)
				System.out.println("Model new: " + modelValue + ", Old: " + oldValue);

			// Adjust the damping parameter
			double ratio = (newValue - oldValue) / (modelValue - oldValue);
			if (_trace > 0)
				System.out.println("Ratio is " + ratio);

			// The ratio compares the actual change with the change the quadratic model (built on
			// undamped H) predicts; e.g. predicted −2 and actual −1 give 0.5, which leaves lambda
			// as it is. A NaN ratio, as when delta is zero, fails both tests and also leaves
			// lambda alone.
			if (ratio < 0.25)
				lambda *= 10;
			else if (ratio > .75)
				lambda /= 10;

			// A rejected step keeps x, and the next pass retries from the same point; when the
			// model predicted a decrease the ratio was negative, so lambda has already grown
			// tenfold.
			boolean success = newValue < oldValue;
			if (success)// New value is smaller so move there
				x = xNew;
			else if (_trace > 0)
				System.out.println("Move rejected");

			// Checked after rejected steps too, so a trial point within 1e-12 of the current value
			// ends the search without moving x.
			if (Math.abs(newValue - oldValue) < _termCondition)
			{
				terminate = true;
			}
		}

		return x;
	}
}
