/*
 * Builds a GreaterThan constraint with right-hand side lowerBound, and keeps index, which LpSolver
 * turns into a variable lower bound at index + 1.
 */
package org.velmerex.optimization;

import cern.colt.function.DoubleFunction;

public class LowerBoundConstraint extends Constraint
{
	private final int _index;

	public LowerBoundConstraint(int numWeights, final int index, double lowerBound)
	{
		super(makeCoefficients(numWeights).assign(new DoubleFunction()
		{
			public double apply(double arg)
			{
				if (index == arg)
					return 1;
				return 0;

			}
		}), lowerBound, Type.GreaterThan);
		_index = index;
	}

	public int getIndex()
	{
		return _index;
	}
}
