/*
 * Equality constraint: expectedReturnVector as coefficients must equal expectedReturn.
 */
package org.velmerex.optimization;

import cern.colt.matrix.DoubleMatrix1D;

public class ReturnConstraint extends Constraint
{
	public ReturnConstraint(double expectedReturn, DoubleMatrix1D expectedReturnVector)
	{
		super(expectedReturnVector, expectedReturn, Type.EqualTo);
	}
}
