/*
 * Requires all size weights, each with coefficient 1.0, to sum exactly to 1.
 */
package org.velmerex.optimization;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

public class BudgetConstraint extends Constraint
{
    public BudgetConstraint( int size )
	{
	super(new DenseDoubleMatrix1D(size).assign(1.0), 1.0, Type.EqualTo);
	}
}
